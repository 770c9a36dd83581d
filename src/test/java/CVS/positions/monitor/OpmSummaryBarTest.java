package CVS.positions.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contentpanes.positions.monitor.OrdersPositionsFrame;
import CVS.contract.ContractFactory;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;
import CVS.workspace.ResourceDescriptor;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Orders & Positions Monitor's summary bar follows the positions of the paper account: after a
 * filled sell of 3 CLG27 its Total Buys/Sells read 0/3 and its Net Profit/Loss an amount.
 */
class OpmSummaryBarTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startPaperTrading() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_paper_trading.xml"), "<config host=\"localhost\" port=\""
                + ProgramOnStandIn.server.getPaperTradingPort() + "\"><connection ssl=\"false\"/></config>");
        assertTrue(ProgramOnStandIn.login().isSuccess());
        OrderEntryAPI.createInstance();
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void theSummaryBarShowsTheTotals() throws Exception {
        Account paper = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        OrderEntryAPI.getInstance().getPaperBook();
        AccountDescription account = (AccountDescription) paper.getAccounts().get(0);
        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(ContractFactory.getInstance().findContract("CLG27"));
        ticket.setCurrentLegInstrument(Side.SELL);
        ticket.setCurrentLegQuantity(3);
        ticket.setOrderType(OrderType.MKT);
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((Security) account.getDescriptor());
        OrderPlacedInfo info = (OrderPlacedInfo) paper.getOrdersManager().placeOrder(account, ticket,
                new OrderEvent(account.getDescriptor(), "test", "user action", "OPM summary test"), null).get(0);
        assertTrue(info.isSuccessful(), info::toString);

        OpmContentPane[] pane = new OpmContentPane[1];
        SwingUtilities.invokeAndWait(() -> pane[0] = new OrdersPositionsFrame(
                new ResourceDescriptor("Orders & Positions Monitor_0", "Orders & Positions Monitor"), CVSModulesFactory.getInstance()).getContent());
        String buysSells = null;
        String netProfit = null;
        // the net amount can follow the totals (it needs the position's price)
        for (int i = 0; i < 400 && !("0/3".equals(buysSells) && netProfit.matches("-?\\$.*")); i++) {
            Thread.sleep(50);
            buysSells = value(pane[0].totalBuysSellsLabel);
            netProfit = String.valueOf(value(pane[0].netProfitLabel));
        }
        assertEquals("0/3", buysSells);
        assertTrue(netProfit.startsWith("$") || netProfit.startsWith("-$"), netProfit);
    }

    /** The text of the summary cell's last label: its value. */
    private static String value(Container cell) {
        String text = null;
        for (Component c : cell.getComponents()) {
            if (c instanceof JLabel) {
                text = ((JLabel) c).getText();
            } else if (c instanceof Container && value((Container) c) != null) {
                text = value((Container) c);
            }
        }
        return text;
    }
}
