package CVS.conditionalorders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.Provisioning;
import CVS.ProgramOnStandIn;
import CVS.chartmonitor.ComparisonOperator;
import CVS.chartmonitor.ExpressionFactory;
import CVS.contract.ExchangesData;
import CVS.contract.ProvisioningLimits;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.xml.XmlNode;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A conditional order on the paper account: added as the Conditional orders window adds
 * it, listed and armed, then placed when the stand-in's ESH27 price crosses its condition, and its hit
 * names the order.
 */
class PaperConditionalOrderTest {

    @TempDir
    static Path workingFolder;

    private static Account paper;
    private static AccountDescription account;

    @BeforeAll
    static void startPaperTrading() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_paper_trading.xml"), "<config host=\"localhost\" port=\""
                + ProgramOnStandIn.server.getPaperTradingPort() + "\"><connection ssl=\"false\"/></config>");
        assertTrue(ProgramOnStandIn.login().isSuccess());
        // behind the history grants the demo account lacks (as ChartAndDepthTest): the condition reads daily bars
        Method setLimit = Provisioning.class.getDeclaredMethod("setLimit", int.class, int.class);
        setLimit.setAccessible(true);
        for (int[] limit : new int[][] {{21, 365}, {22, 104}, {23, 60}, {24, 30}}) {
            setLimit.invoke(Provisioning.getInstance(), limit[0], limit[1]);
        }
        Method loadLimits = ProvisioningLimits.class.getDeclaredMethod("loadLimits", XmlNode.class);
        loadLimits.setAccessible(true);
        loadLimits.invoke(ExchangesData.getInstance().getLimits(), (XmlNode) null);
        // and behind CME's automation grant (as ReplaceAndTrailingScenariosTest): without it the order waits for its review
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), -6917529027641081855L);
        OrderEntryAPI api = OrderEntryAPI.createInstance();
        paper = api.getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        api.getPaperBook();
        account = (AccountDescription) paper.getAccounts().get(0);
        ConditionalOrdersManager.initialize();
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void anAddedConditionalOrderIsListedAndPlacedWhenThePriceCrossesIt() throws Exception {
        ConditionalOrder order = new ConditionalOrder(true, "ESH27 ~ Daily",
                ExpressionFactory.wrapCondition(ExpressionFactory.createComparison(ComparisonOperator.GREATER_THAN_OR_EQUAL_TO,
                        ExpressionFactory.parseOperand("Close"), ExpressionFactory.parseScaledOperand("6130", ' '))),
                Side.BUY, "ESH27", 2, 0, ConditionalOrderExpiry.LOGOUT, "DAY", account, account.getDescriptor(), TriggerAction.IMMEDIATLY);
        ConditionalOrdersManager manager = ConditionalOrdersManager.getInstance();
        manager.onAdded(order);  // as the window's AddOrderTask adds it
        assertTrue(manager.getAllOrders().indexOf(order) >= 0, "listed");
        assertEquals("01", order.getConditionalOrderId());
        assertTrue(order.isEnabled(), "still enabled: ESH27's quote has not expired");

        ProgramOnStandIn.server.setPrice("ESH27", "last", 6128.00);
        Thread.sleep(2000);
        assertEquals(0, paper.getOrdersManager().getOrders(null).size(), "not yet crossed");
        ProgramOnStandIn.server.setPrice("ESH27", "last", 6131.25);
        CVSOrder placed = null;
        for (int i = 0; i < 300 && placed == null; i++) {
            Thread.sleep(100);
            if (paper.getOrdersManager().getOrders(null).size() > 0) {
                placed = (CVSOrder) paper.getOrdersManager().getOrders(null).get(0);
            }
        }
        assertTrue(placed != null, "placed when the price crossed 6130");
        assertEquals(2, placed.getTotalQty());
        assertEquals("ESH27", placed.getContract().getName());
        HitDescriptor hit = (HitDescriptor) manager.getHitsForOrders(null, false, TradingMode.PAPER).get(0);
        for (int i = 0; i < 300 && hit.getOrderNumber() == null; i++) {
            Thread.sleep(100);  // the order's number comes with the session's answer
        }
        assertEquals(placed.getThisOrderId(), hit.getOrderNumber(), "the Hits Log names the order placed");
    }
}
