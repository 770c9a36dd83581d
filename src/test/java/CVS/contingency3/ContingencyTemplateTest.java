package CVS.contingency3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;
import CVS.contract.ContractFactory;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderStatus;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A contingency template (6.10) on the stand-in's paper account: an OCO stop-loss-or-profit
 * template, made as the template editor makes it and stored and read back as the template manager
 * does, is attached to a working order as the orders manager attaches the active template. Behind
 * the contingent-orders grants, as ContingentOrdersTest (the console build keeps no active template).
 */
class ContingencyTemplateTest {

    @TempDir
    static Path workingFolder;

    private static Account paper;
    private static AccountDescription account;

    @BeforeAll
    static void startPaperTrading() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_paper_trading.xml"), "<config host=\"localhost\" port=\""
                + ProgramOnStandIn.server.getPaperTradingPort() + "\" adminPort=\"" + ProgramOnStandIn.server.getPaperAdminPort()
                + "\"><connection ssl=\"false\"/></config>");
        assertTrue(ProgramOnStandIn.login().isSuccess());
        OrderEntryAPI api = OrderEntryAPI.createInstance();
        paper = api.getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        assertNull(api.getPaperBook().getStatus());
        account = (AccountDescription) paper.getAccounts().get(0);
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), 3458764513820541440L);  // Contingent Orders
        grant.invoke(Provisioning.getInstance(), 3458764513820545024L);  // Advanced Contingent Orders
        OrderEntrySettings.getInstance().setValue("Enable contingent orders", Boolean.TRUE);  // the user's own setting
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    private static CVSOrder await(Side side, CVS.order.OrderType type, double price, OrderStatus state) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            for (Object o : paper.getOrdersManager().getOrders(null)) {
                CVSOrder order = (CVSOrder) o;
                if (order.getSide() == side && order.getOrderKind() == type && order.getPrice() == price && order.getState() == state) {
                    return order;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(side + " " + type + " @" + price + " " + state + " not among " + paper.getOrdersManager().getOrders(null));
    }

    @Test
    void aBracketTemplatePlacesItsStopAndTargetAndTheTargetsFillCancelsTheStop() throws Exception {
        // made in the editor: 8 ticks to the stop, 8 ticks to the target; then saved and loaded
        ContingencyTemplate2 made = ContingencyTemplateFactory.create(OrderType.OCO_STOP_LOSS_OR_PROFITABLE_EXIT, "1");
        made.setName("Bracket");
        made.setValue(OrderType.STOP_LOSS_EXIT, OrderParameter.OFFSET, 8);
        made.setValue(OrderType.PROFITABLE_EXIT, OrderParameter.OFFSET, 8);
        ContingencyTemplate2 template = ContingencyTemplateFactory.fromElement(ContingencyXml.templateToElement(made));
        assertEquals("Bracket", template.getName());

        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(ContractFactory.getInstance().findContract("ESH27"));
        ticket.setCurrentLegInstrument(Side.BUY);
        ticket.setCurrentLegQuantity(2);
        ticket.setOrderType(CVS.order.OrderType.LIMIT);
        ticket.setPrice(6120.00);
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((Security) account.getDescriptor());
        OrderPlacedInfo info = (OrderPlacedInfo) paper.getOrdersManager().placeOrder(account, ticket,
                new OrderEvent(account.getDescriptor(), "test", "user action", "Contingency Template Test"), null).get(0);
        assertTrue(info.isSuccessful(), info::toString);
        CVSOrder entry = await(Side.BUY, CVS.order.OrderType.LIMIT, 6120.00, OrderStatus.NEW_ORDER);

        // as OrdersManager.processContingencyTemplates attaches the active template to the working order
        OrderContingency contingency = template.createCondition(entry);
        assertNotNull(contingency);
        paper.getContingenciesManager().addContingency(contingency, "template " + template.getName());
        await(Side.SELL, CVS.order.OrderType.STOP, 6118.00, OrderStatus.NEW_ORDER);

        // the last (which fills the entry) before the ask: the target, placed on that fill, meets no stale bid or last above it
        ProgramOnStandIn.server.setPrice("ESH27", "bid", 6119.50);
        ProgramOnStandIn.server.setPrice("ESH27", "last", 6119.75);
        ProgramOnStandIn.server.setPrice("ESH27", "ask", 6119.75);
        await(Side.BUY, CVS.order.OrderType.LIMIT, 6120.00, OrderStatus.FILLED);
        await(Side.SELL, CVS.order.OrderType.LIMIT, 6122.00, OrderStatus.NEW_ORDER);

        ProgramOnStandIn.server.setPrice("ESH27", "last", 6122.25);
        CVSOrder target = await(Side.SELL, CVS.order.OrderType.LIMIT, 6122.00, OrderStatus.FILLED);
        assertEquals(2, target.getFilledQty());
        await(Side.SELL, CVS.order.OrderType.STOP, 6118.00, OrderStatus.CANCELED);
    }
}
