package CVS.orderentry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.collections.ObjectList;
import CVS.contract.ContractFactory;
import CVS.dom.connection.CVSOrder;
import CVS.order.ConnectionState;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.q.u.orderresults.ReplaceOrderInfo;
import CVS.r.api.AdminSession;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Order actions on the stand-in's paper account: the admin session (config_paper_trading.xml's
 * adminPort) that the contingency scenario tester fills orders through, and a modify (cancel /
 * replace) of a working order.
 */
class OrderActionsTest {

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
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    private static MultiLegOrder ticket(Side side, int quantity, double price) {
        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(ContractFactory.getInstance().findContract("ESH27"));
        ticket.setCurrentLegInstrument(side);
        ticket.setCurrentLegQuantity(quantity);
        ticket.setOrderType(OrderType.LIMIT);
        ticket.setPrice(price);
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((Security) account.getDescriptor());
        return ticket;
    }

    private static OrderEvent event() {
        return new OrderEvent(account.getDescriptor(), "test", "user action", "Order Actions Test");
    }

    /** Places the ticket and waits until the stand-in works it. */
    private static CVSOrder placeWorking(MultiLegOrder ticket) throws Exception {
        OrderPlacedInfo info = (OrderPlacedInfo) paper.getOrdersManager().placeOrder(account, ticket, event(), null).get(0);
        assertTrue(info.isSuccessful(), info::toString);
        return await(info.getOrderIdStr(), o -> o.getState() == OrderStatus.NEW_ORDER);
    }

    private static CVSOrder await(String orderId, Predicate<CVSOrder> done) throws InterruptedException {
        CVSOrder order = null;
        for (int i = 0; i < 400 && (order == null || !done.test(order)); i++) {
            Thread.sleep(50);
            order = paper.getOrdersManager().findOrder(account.getDescriptor(), orderId);
        }
        assertTrue(order != null && done.test(order), String.valueOf(order));
        return order;
    }

    @Test
    void theAdminSessionLogsInAndForcesAWorkingOrdersFill() throws Exception {
        CVSOrder order = placeWorking(ticket(Side.BUY, 3, 6050.00));
        AdminSession.acquire();
        try {
            assertEquals(ConnectionState.CONNECTED, AdminSession.getInstance().getStatus());
            assertNull(AdminSession.getInstance().forceOrderToBeFilled(CVS.codec.OrderFactory.fromOrder(order), false, 1));
            CVSOrder filled = await(order.getThisOrderId(), o -> o.getFilledQty() == 1);
            assertEquals(OrderStatus.PARTIALLY_FILLED, filled.getState());
        } finally {
            AdminSession.release();
        }
    }

    @Test
    void aModifyChangesAWorkingOrdersPrice() throws Exception {
        CVSOrder order = placeWorking(ticket(Side.SELL, 2, 6200.00));
        ObjectList replaces = new ObjectList(1);
        replaces.add(new ReplaceOrderInfo(order, ticket(Side.SELL, 2, 6190.00), account));
        OrderReplacedInfo info = (OrderReplacedInfo) paper.getOrdersManager().replaceOrders(replaces.getView(), event(), false, "test").get(0);
        assertTrue(info.isEmpty(), info::toString);
        CVSOrder modified = await(info.getNewOrderIdStr(), o -> o.getPrice() == 6190.00);
        assertEquals(OrderStatus.NEW_ORDER, modified.getState());
    }
}
