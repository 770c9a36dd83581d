package CVS.orderentry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contract.ContractFactory;
import CVS.dom.connection.CVSOrder;
import CVS.order.ExecutionMode;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cross of two working paper orders (the order menus' Cross, through the orders manager)
 * reaches the stand-in's paper-trading server, which fills both at the cross's price; and an
 * order an automated process places comes back flagged automated (its handling instruction).
 */
class PaperCrossTest {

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
        OrderEntryAPI api = OrderEntryAPI.createInstance();
        paper = api.getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());
        }
        assertNull(api.getPaperBook().getStatus());
        account = (AccountDescription) paper.getAccounts().get(0);
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    private static CVSOrder place(Side side, double price, String source) throws Exception {
        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(ContractFactory.getInstance().findContract("ESH27"));
        ticket.setCurrentLegInstrument(side);
        ticket.setCurrentLegQuantity(2);
        ticket.setOrderType(OrderType.LIMIT);
        ticket.setPrice(price);
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((Security) account.getDescriptor());
        OrderPlacedInfo info = (OrderPlacedInfo) paper.getOrdersManager().placeOrder(account, ticket,
                new OrderEvent(account.getDescriptor(), source, "user action", "Paper Cross Test"), null).get(0);
        assertTrue(info.isSuccessful(), info::toString);
        return awaitState(info.getOrderIdStr(), OrderStatus.NEW_ORDER);
    }

    private static CVSOrder awaitState(String orderId, OrderStatus state) throws InterruptedException {
        CVSOrder order = null;
        for (int i = 0; i < 400 && (order == null || order.getState() != state); i++) {
            Thread.sleep(50);
            order = paper.getOrdersManager().findOrder(account.getDescriptor(), orderId);
        }
        assertEquals(state, order == null ? null : order.getState());
        return order;
    }

    @Test
    void twoWorkingOrdersCrossAtTheCrossPrice() throws Exception {
        CVSOrder buy = place(Side.BUY, 6120.00, "test");
        CVSOrder sell = place(Side.SELL, 6130.00, "test");

        paper.getOrdersManager().crossOrders(buy, null, sell, null, 6125.00, 2);

        assertEquals(2, awaitState(buy.getThisOrderId(), OrderStatus.FILLED).getFilledQty());
        assertEquals(2, awaitState(sell.getThisOrderId(), OrderStatus.FILLED).getFilledQty());
    }

    @Test
    void anAlgoOrderIsAutomatedAndTheUsersIsNot() throws Exception {
        assertEquals(ExecutionMode.AUTOMATED_EXECUTION_NO_INTERVENTION, place(Side.BUY, 6000.00, "ALGO test").getContingencyFlag());
        assertNull(place(Side.BUY, 6000.25, "test").getContingencyFlag());
    }
}
