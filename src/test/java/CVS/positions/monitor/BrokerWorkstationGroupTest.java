package CVS.positions.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.collections.ObjectList;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.ContractFactory;
import CVS.dom.connection.ContingentOrderInfo;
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
import CVS.q.u.v.bws.BrokerWorkstationFrame;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;
import CVS.workspace.ResourceDescriptor;

import java.awt.Component;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Broker Workstation shows the positions of the control-broker group chosen in its group list:
 * once the server reports a group on the paper account P1001, which holds a filled sell of 3
 * CLG27, its Total Buys/Sells read 0/3.
 */
class BrokerWorkstationGroupTest {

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
    void theChosenGroupsPositionsAreShown() throws Exception {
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
                new OrderEvent(account.getDescriptor(), "test", "user action", "BWS group test"), null).get(0);
        assertTrue(info.isSuccessful(), info::toString);

        OpmContentPane[] pane = new OpmContentPane[1];
        SwingUtilities.invokeAndWait(() -> pane[0] = new BrokerWorkstationFrame(
                new ResourceDescriptor("Broker Workstation_0", "Broker Workstation"), CVSModulesFactory.getInstance()).getContent());
        // the group that a broker's session reports for the account (live only); the group list selects it
        ContingentOrderInfo group = new ContingentOrderInfo();
        group.setId(account.getId());
        group.setSettings(account.getSettings());
        ObjectList reported = new ObjectList(1);
        reported.add(group);
        SwingUtilities.invokeAndWait(() -> paper.getAccountsManager().addOrdersFor(account.getSettings(), reported.getView()));
        JLabel buysSells = (JLabel) pane[0].totalBuysSellsLabel.getComponent(1);
        for (int i = 0; i < 600 && !"0/3".equals(buysSells.getText()); i++) {
            Thread.sleep(50);
        }
        assertEquals("0/3", buysSells.getText());
    }

    @Test
    void theGroupListCanBeRefreshed() throws Exception {
        OpmContentPane[] pane = new OpmContentPane[1];
        SwingUtilities.invokeAndWait(() -> pane[0] = new BrokerWorkstationFrame(
                new ResourceDescriptor("Broker Workstation_1", "Broker Workstation"), CVSModulesFactory.getInstance()).getContent());
        Field panel = OpmContentPane.class.getDeclaredField("giveUpPanel");
        panel.setAccessible(true);
        Field refresh = panel.getType().getDeclaredField("refreshButton");
        refresh.setAccessible(true);
        assertTrue(((Component) refresh.get(panel.get(pane[0]))).isEnabled());  // its Refresh button can be clicked
        SwingUtilities.invokeAndWait(pane[0]::destroy);
    }
}
