package CVS.positions.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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
import CVS.orderentry2.NetPosition;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.v.opm.OpmModel;
import CVS.q.u.v.opm.WorkItemNotifier;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;
import CVS.workspace.ResourceDescriptor;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The What-If data that the Orders & Positions Monitor hands to its What-If window follows a fill
 * made after the monitor was opened: a filled buy of 2 ESH27 shows there as a net position of 2.
 */
class OpmWhatIfDataTest {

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
    void aFillAfterTheMonitorOpenedReachesItsWhatIfData() throws Exception {
        Account paper = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        OrderEntryAPI.getInstance().getPaperBook();
        AccountDescription account = (AccountDescription) paper.getAccounts().get(0);
        OpmContentPane[] pane = new OpmContentPane[1];
        SwingUtilities.invokeAndWait(() -> pane[0] = new OrdersPositionsFrame(
                new ResourceDescriptor("Orders & Positions Monitor_0", "Orders & Positions Monitor"), CVSModulesFactory.getInstance()).getContent());
        WorkItemNotifier whatIfData = ((OpmModel) pane[0].getModel()).getWhatIfData();
        for (int i = 0; i < 400 && whatIfData.getSource() == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(whatIfData.getSource(), "the monitor's first load");

        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(ContractFactory.getInstance().findContract("ESH27"));
        ticket.setCurrentLegInstrument(Side.BUY);
        ticket.setCurrentLegQuantity(2);
        ticket.setOrderType(OrderType.MKT);
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((Security) account.getDescriptor());
        OrderPlacedInfo info = (OrderPlacedInfo) paper.getOrdersManager().placeOrder(account, ticket,
                new OrderEvent(account.getDescriptor(), "test", "user action", "OPM What-If test"), null).get(0);
        assertTrue(info.isSuccessful(), info::toString);

        int net = 0;
        for (int i = 0; i < 400 && net != 2; i++) {
            Thread.sleep(50);
            for (Object o : whatIfData.getPositions()) {
                NetPosition position = (NetPosition) o;
                if ("ESH27".equals(String.valueOf(position.getInstrument())) && whatIfData.getSymbols().contains(position.getInstrument())) {
                    net = position.getOrderQuantity();
                }
            }
        }
        assertEquals(2, net);
    }
}
