package CVS.orderentry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.accountsummary.model.AccountSummarySettings;
import CVS.collections.ObjectListView;
import CVS.contract.ContractFactory;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.order.AccountField;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderOutcome;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Paper trading against the stand-in: the demo account's PTS provider gives the OrderEntryAPI a
 * paper book whose FIX session logs in to the stand-in's paper-trading server; orders placed
 * through its orders manager work, fill when the stand-in's price reaches them, and cancel.
 */
class PaperTradingTest {

    @TempDir
    static Path workingFolder;

    private static Account paper;
    private static AccountDescription account;

    @BeforeAll
    static void startPaperTrading() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        // the paper-trading connection's settings point at the stand-in's paper-trading server
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_paper_trading.xml"), "<config host=\"localhost\" port=\""
                + ProgramOnStandIn.server.getPaperTradingPort() + "\"><connection ssl=\"false\"/></config>");
        assertTrue(ProgramOnStandIn.login().isSuccess());
        // as CVSApplication.onLoggedIn does for an account with an order-entry provider
        OrderEntryAPI api = OrderEntryAPI.createInstance();
        paper = api.getBookForMode(TradingMode.PAPER);
        assertNotNull(paper, "the PTS provider gives a paper book");
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        OrderOutcome outcome = api.getPaperBook();
        assertNull(outcome.getStatus(), () -> String.valueOf(outcome.getStatus()));
        assertTrue(api.isPaperActive());
        account = (AccountDescription) paper.getAccounts().get(0);
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    private static MultiLegOrder ticket(String symbol, Side side, int quantity, OrderType type, double price) {
        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(ContractFactory.getInstance().findContract(symbol));
        ticket.setCurrentLegInstrument(side);
        ticket.setCurrentLegQuantity(quantity);
        ticket.setOrderType(type);
        ticket.setPrice(price);
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((Security) account.getDescriptor());
        return ticket;
    }

    private static OrderPlacedInfo place(MultiLegOrder ticket) throws Exception {
        ObjectListView placed = paper.getOrdersManager().placeOrder(account, ticket,
                new OrderEvent(account.getDescriptor(), "test", "user action", "Paper Trading Test"), null);
        return (OrderPlacedInfo) placed.get(0);
    }

    private static CVSOrder awaitState(String orderId, OrderStatus state) throws InterruptedException {
        CVSOrder order = null;
        for (int i = 0; i < 400; i++) {
            order = paper.getOrdersManager().findOrder(account.getDescriptor(), orderId);
            if (order != null && order.getState() == state) {
                return order;
            }
            Thread.sleep(50);
        }
        assertEquals(state, order == null ? null : order.getState());
        return order;
    }

    /** The paper account reads with its holder's name, as the Conditional orders' Account column shows it. */
    @Test
    void thePaperAccountHasItsHoldersName() {
        assertEquals("Demo Trader - P1001", account.getName() + " - " + account.getId());
    }

    @Test
    void aLimitOrderWorksThenFillsWhenThePriceCrossesIt() throws Exception {
        OrderPlacedInfo info = place(ticket("ESH27", Side.BUY, 2, OrderType.LIMIT, 6120.00));
        assertTrue(info.isSuccessful(), info::toString);
        awaitState(info.getOrderIdStr(), OrderStatus.NEW_ORDER);

        ProgramOnStandIn.server.setPrice("ESH27", "last", 6119.75);
        CVSOrder filled = awaitState(info.getOrderIdStr(), OrderStatus.FILLED);
        assertEquals(2, filled.getFilledQty());
        NetPosition position = null;
        for (int i = 0; i < 400 && (position == null || position.getPosition().getOrders().size() == 0); i++) {
            Thread.sleep(50);
            position = paper.getPositionsManager().getPosition(account.getDescriptor(), filled.getContract());
        }
        assertEquals(1, position.getPosition().getOrders().size(), "the fill makes the position");
    }

    @Test
    void aWorkingOrderCancels() throws Exception {
        OrderPlacedInfo info = place(ticket("CLG27", Side.SELL, 1, OrderType.LIMIT, 75.00));
        assertTrue(info.isSuccessful(), info::toString);
        awaitState(info.getOrderIdStr(), OrderStatus.NEW_ORDER);

        OrderIdentity cancel = paper.getOrdersManager().cancelOrder(account, info.getOrderIdStr(),
                new OrderEvent(account.getDescriptor(), "test", "user action", "Paper Trading Test"), null);
        assertNotNull(cancel);
        awaitState(info.getOrderIdStr(), OrderStatus.CANCELED);
    }

    @Test
    void anUnknownContractAndAZeroQuantityAreRefused() throws Exception {
        OrderPlacedInfo unknown = place(ticket("ESZ99", Side.BUY, 1, OrderType.MKT, Double.NaN));
        assertFalse(unknown.isSuccessful(), unknown::toString);
        OrderPlacedInfo zero = place(ticket("ESH27", Side.BUY, 0, OrderType.MKT, Double.NaN));
        assertFalse(zero.isSuccessful());
        assertTrue(zero.getMessage() != null && zero.getMessage().contains("quantity"), zero::toString);
    }

    /** The price of the first fill of the position in the order's contract, among the account's positions that Orders & Positions lists. */
    private static double fillPrice(CVSOrder order) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ObjectListView positions = paper.getPositionsManager().getFills(account.getDescriptor());
            for (int j = 0; j < positions.size(); j++) {
                NetPosition position = (NetPosition) positions.get(j);
                if (position.getInstrument().getName().equals(order.getContract().getName()) && position.getPosition().getOrders().size() > 0) {
                    return ((OrderEntry) position.getPosition().getOrders().get(0)).getQuantity();  // the fill's price, as its toString prints it
                }
            }
            Thread.sleep(50);
        }
        return Double.NaN;
    }

    /** Stocks as the client names them (S.MSFT typed, S.AAPL.NASDAQ from a conditional order) work at the data file's quotes; a stock the data lacks goes out under its name. */
    @Test
    void stockOrdersFillAtTheStocksPrices() throws Exception {
        OrderPlacedInfo market = place(ticket("S.AAPL.NASDAQ", Side.BUY, 10, OrderType.MKT, Double.NaN));
        assertEquals(231.42, fillPrice(awaitState(market.getOrderIdStr(), OrderStatus.FILLED)));
        OrderPlacedInfo limit = place(ticket("S.MSFT", Side.SELL, 5, OrderType.LIMIT, 449.00));
        awaitState(limit.getOrderIdStr(), OrderStatus.NEW_ORDER);
        ProgramOnStandIn.server.setPrice("S.NASDAQ.MSFT", "bid", 449.05);
        assertEquals(449.05, fillPrice(awaitState(limit.getOrderIdStr(), OrderStatus.FILLED)));
        OrderPlacedInfo unknown = place(ticket("S.ZZZZ", Side.BUY, 1, OrderType.MKT, Double.NaN));
        assertTrue(!unknown.isSuccessful() && unknown.getMessage().contains("S.ZZZZ"), unknown::toString);  // refused under its own name
    }

    /** A spread, as a spread chart's conditional order (its legs) and Quick Entry (NQH27 - ESH27) send it, works at its legs' prices. */
    @Test
    void spreadOrdersFillAtTheirLegsPrices() throws Exception {
        MultiLegOrder legs = OrderEntryFactory.buildOrder(account, Side.BUY, 1, ContractFactory.getInstance().findContract("NQH27-ESH27"),
                Double.NaN, OrderType.MKT, Double.NaN);
        legs.setTimeInForce(TimeInForce.DAY);
        assertEquals(21840.75 - 6125.00, fillPrice(awaitState(place(legs).getOrderIdStr(), OrderStatus.FILLED)));  // NQH27's ask less ESH27's bid
        OrderPlacedInfo limit = place(ticket("NQH27 - ESH27", Side.SELL, 1, OrderType.LIMIT, 15800));
        awaitState(limit.getOrderIdStr(), OrderStatus.NEW_ORDER);
        ProgramOnStandIn.server.setPrice("NQH27", "bid", 21930);
        assertEquals(21930 - 6125.25, fillPrice(awaitState(limit.getOrderIdStr(), OrderStatus.FILLED)));
        assertFalse(place(ticket("NQH27 - ESZ99", Side.BUY, 1, OrderType.MKT, Double.NaN)).isSuccessful());
    }

    /** A spread leg weighing a half gets as many lots sold as bought: 3 lots give 2 of ESH27 either way. */
    @Test
    void aHalfWeightLegIsSizedAlikeOnBothSides() {
        MultiLegOrder buy = OrderEntryFactory.buildOrder(account, Side.BUY, 3, ContractFactory.getInstance().findContract("NQH27-ESH27/2"),
                Double.NaN, OrderType.MKT, Double.NaN);
        MultiLegOrder sell = OrderEntryFactory.buildOrder(account, Side.SELL, 3, ContractFactory.getInstance().findContract("NQH27-ESH27/2"),
                Double.NaN, OrderType.MKT, Double.NaN);
        assertEquals(2, buy.getLegQuantity(1));
        assertEquals(2, sell.getLegQuantity(1));
    }

    /** Account Summary, opened before the fills, holds the paper account's balances and shows each fill's. */
    @Test
    void accountSummaryFollowsTheFills() throws Exception {
        OrderEntryAPI.getInstance().clearAccount(account, TradingMode.PAPER);  // none of the account's data fetched yet, as at the start
        JFrame frame = new JFrame();
        app.accountsummary.AccountSummaryPanel[] summary = {openSummary(frame)};
        Thread.sleep(2000);
        assertTrue(OrderEntryAPI.getInstance().isAccountOpen(account, TradingMode.PAPER), "the window holds the account's balances");
        assertTrue(labels(summary[0]).contains("Start-of-Day Account Balance;$100,000.00;"), () -> labels(summary[0]));
        String margin = margin();
        for (int fill = 1; fill <= 2; fill++) {
            String before = margin;
            awaitState(place(ticket("ZCH27", Side.BUY, 1, OrderType.MKT, Double.NaN)).getOrderIdStr(), OrderStatus.FILLED);
            for (int i = 0; i < 100 && ((margin = margin()).equals(before) || !labels(summary[0]).contains(margin)); i++) {
                Thread.sleep(50);
            }
            assertTrue(!margin.equals(before) && labels(summary[0]).contains(margin), "fill " + fill + ": " + margin + " in " + labels(summary[0]));
        }
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /** Account Summary in the frame, as its module builds it. */
    private static app.accountsummary.AccountSummaryPanel openSummary(JFrame frame) throws Exception {
        app.accountsummary.AccountSummaryPanel[] summary = new app.accountsummary.AccountSummaryPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            summary[0] = new app.accountsummary.AccountSummaryPanel(null, OrderEntryAPI.getInstance(), new AccountSummarySettings());
            frame.add(summary[0]);
            frame.setSize(1300, 900);
            frame.setVisible(true);
            summary[0].rebuildModel();
        });
        return summary[0];
    }

    /** Account Summary's Estimated Purchasing Power takes the initial margin incl. orders that the paper server reports off the Net Liquidation Value. */
    @Test
    void accountSummaryTakesTheMarginOffThePurchasingPower() throws Exception {
        OrderEntryAPI.getInstance().clearAccount(account, TradingMode.PAPER);
        JFrame frame = new JFrame();
        app.accountsummary.AccountSummaryPanel summary = openSummary(frame);
        awaitState(place(ticket("ZCH27", Side.BUY, 1, OrderType.MKT, Double.NaN)).getOrderIdStr(), OrderStatus.FILLED);
        String shown = null;
        for (int i = 0; i < 100 && (shown == null || !labels(summary).contains(shown)); i++) {
            Thread.sleep(50);
            double margin = amount(AccountField.CURRENT_INITIAL_MARGIN);
            shown = margin > 0 ? "Estimated Purchasing Power;" + String.format("$%,.2f", amount(AccountField.NET_LIQUIDATION_VALUE) - margin) + ";" : null;
        }
        assertTrue(shown != null && labels(summary).contains(shown), shown + " in " + labels(summary));
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /** The field's amount in the account's balances, NaN while they lack it. */
    private static double amount(AccountField field) {
        CVS.orderentry2.AccountDataProvider balances = OrderEntryAPI.getInstance().getAccountSettings(account, TradingMode.PAPER);
        CVS.contract.Money money = balances == null ? null : balances.getValue(field, false);
        return money == null ? Double.NaN : money.getAmount();
    }

    /** The account's initial margin as its balances hold it. */
    private static String margin() {
        CVS.orderentry2.AccountDataProvider balances = OrderEntryAPI.getInstance().getAccountSettings(account, TradingMode.PAPER);
        return String.valueOf(balances == null ? null : balances.getValue(AccountField.CURRENT_INITIAL_MARGIN, false));
    }

    /** The texts of the labels in the component. */
    private static String labels(java.awt.Container component) {
        StringBuilder texts = new StringBuilder();
        for (java.awt.Component c : component.getComponents()) {
            texts.append(c instanceof javax.swing.JLabel ? ((javax.swing.JLabel) c).getText() + ";" : "");
            texts.append(c instanceof java.awt.Container ? labels((java.awt.Container) c) : "");
        }
        return texts.toString();
    }

    /** The paper server realizes profit as the client's P/L engine offsets by default (price ordered FIFO): a sale offsets the cheapest buy. */
    @Test
    void theServerRealizesAsTheClientOffsets() throws Exception {
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        api.reopenAccount(account, TradingMode.PAPER);  // holds the account's balances, as Account Summary does
        double before = Double.NaN;
        for (double ask : new double[] {6190.00, 6180.00}) {
            ProgramOnStandIn.server.setPrice("ESM27", "ask", ask);
            awaitState(place(ticket("ESM27", Side.BUY, 1, OrderType.MKT, Double.NaN)).getOrderIdStr(), OrderStatus.FILLED);
            before = Double.isNaN(before) ? realized(api, Double.NaN) : before;  // the balances that the first fill brings
        }
        ProgramOnStandIn.server.setPrice("ESM27", "bid", 6186.00);
        awaitState(place(ticket("ESM27", Side.SELL, 1, OrderType.MKT, Double.NaN)).getOrderIdStr(), OrderStatus.FILLED);
        assertEquals(before + (6186.00 - 6180.00) * 50, realized(api, before));  // against the average price, 6185, it was 1 point
        api.closeAccount(account, TradingMode.PAPER);
    }

    /** The realized profit (Gross Futures Profit/Loss) of the account's balances once it is other than old. */
    private static double realized(OrderEntryAPI api, double old) throws InterruptedException {
        double value = Double.NaN;
        for (int i = 0; i < 100 && (Double.isNaN(value) || value == old); i++) {
            Thread.sleep(50);
            CVS.orderentry2.AccountDataProvider balances = api.getAccountSettings(account, TradingMode.PAPER);
            CVS.contract.Money money = balances == null ? null : balances.getValue(AccountField.GROSS_FUTURES_PROFIT_LOSS, false);
            value = money == null ? Double.NaN : money.getAmount();
        }
        return value;
    }

    /** Every product that the stand-in quotes has its point value: SR1's 0.12 points realize $500.04, and a spread of unlike legs its points, as the client values the contracts. */
    @Test
    void profitIsInDollarsForEveryProduct() throws Exception {
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        api.reopenAccount(account, TradingMode.PAPER);
        awaitState(place(ticket("SR1F27", Side.BUY, 1, OrderType.MKT, Double.NaN)).getOrderIdStr(), OrderStatus.FILLED);  // at 96.180
        double before = realized(api, Double.NaN);
        ProgramOnStandIn.server.setPrice("SR1F27", "bid", 96.300);
        awaitState(place(ticket("SR1F27", Side.SELL, 1, OrderType.MKT, Double.NaN)).getOrderIdStr(), OrderStatus.FILLED);
        assertEquals(4167, ContractFactory.getInstance().findContract("SR1F27").getCurrency().getAmount());
        double afterSr1 = realized(api, before);
        assertEquals(before + 0.12 * 4167, afterSr1, 1e-6);
        // a spread of legs with other point values (GC 100, CL 1000) realizes as the client values it
        var spread = ContractFactory.getInstance().findContract("GCG27-CLG27");
        awaitState(place(ticket("GCG27-CLG27", Side.BUY, 1, OrderType.MKT, Double.NaN)).getOrderIdStr(), OrderStatus.FILLED);  // at 2684.4 - 71.41
        ProgramOnStandIn.server.setPrice("GCG27", "bid", 2710);
        awaitState(place(ticket("GCG27-CLG27", Side.SELL, 1, OrderType.MKT, Double.NaN)).getOrderIdStr(), OrderStatus.FILLED);  // at 2710 - 71.43
        assertEquals(afterSr1 + ((2710 - 71.43) - (2684.4 - 71.41)) * spread.getCurrency().getAmount(), realized(api, afterSr1), 1e-6);
        api.closeAccount(account, TradingMode.PAPER);
    }

    /** A stock bought as S.AAPL and as S.AAPL.NASDAQ is one position. */
    @Test
    void aStockIsOnePositionHoweverTyped() throws Exception {
        awaitState(place(ticket("S.AAPL", Side.BUY, 3, OrderType.MKT, Double.NaN)).getOrderIdStr(), OrderStatus.FILLED);
        awaitState(place(ticket("S.AAPL.NASDAQ", Side.BUY, 2, OrderType.MKT, Double.NaN)).getOrderIdStr(), OrderStatus.FILLED);
        Thread.sleep(1000);
        ObjectListView positions = paper.getPositionsManager().getFills(account.getDescriptor());
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int j = 0; j < positions.size(); j++) {
            String name = ((NetPosition) positions.get(j)).getInstrument().getName();
            if (name.startsWith("S.AAPL")) {
                names.add(name);
            }
        }
        assertEquals(java.util.List.of("S.AAPL.NASDAQ"), names);
    }
}
