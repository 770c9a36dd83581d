package CVS.orderentry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.deviation.PriceRegistry;
import CVS.dom.connection.FilledOrder;
import CVS.instrument.table.Instrument;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;
import CVS.trades.recap2.RecapSettings;
import CVS.trades.recap2.TradesRecap;
import CVS.trades.recap2.TradesRecapContext2;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The views of the paper positions: after BUY 2 ESH27 and SELL 3 CLG27 at the market
 * on the stand-in's paper-trading server, the trades recap of their fills and the What-If Price
 * Changes net position.
 */
class PaperPositionsViewsTest {

    @TempDir
    static Path workingFolder;

    private static Account paper;
    private static AccountDescription account;

    @BeforeAll
    static void fillTwoPositions() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_paper_trading.xml"), "<config host=\"localhost\" port=\""
                + ProgramOnStandIn.server.getPaperTradingPort() + "\"><connection ssl=\"false\"/></config>");
        assertTrue(ProgramOnStandIn.login().isSuccess());
        OrderEntryAPI api = OrderEntryAPI.createInstance();
        paper = api.getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        api.getPaperBook();
        account = (AccountDescription) paper.getAccounts().get(0);
        place("ESH27", Side.BUY, 2);
        place("CLG27", Side.SELL, 3);
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    private static void place(String symbol, Side side, int quantity) throws Exception {
        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(ContractFactory.getInstance().findContract(symbol));
        ticket.setCurrentLegInstrument(side);
        ticket.setCurrentLegQuantity(quantity);
        ticket.setOrderType(OrderType.MKT);
        ticket.setPrice(Double.NaN);
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((Security) account.getDescriptor());
        paper.getOrdersManager().placeOrder(account, ticket,
                new OrderEvent(account.getDescriptor(), "test", "user action", "Paper Positions Views Test"), null);
        for (int i = 0; i < 400 && (position(symbol) == null || position(symbol).getPosition().getOrders().size() == 0); i++) {
            Thread.sleep(50);
        }
    }

    private static NetPosition position(String symbol) {
        return paper.getPositionsManager().getPosition(account.getDescriptor(), ContractFactory.getInstance().findContract(symbol));
    }

    @Test
    void theTradesRecapListsEachFillWithItsQuantityAndPrice() {
        Set<FilledOrder> fills = new HashSet<>();
        for (String symbol : new String[] {"ESH27", "CLG27"}) {
            for (Object fill : position(symbol).getPosition().getOrders()) {
                fills.add((FilledOrder) fill);
            }
        }
        TradesRecap recap = new TradesRecap(TradesRecapContext2.forOpmView(account, fills, "Orders & Positions Monitor"), 2);
        recap.loadTrades(new RecapSettings());
        String csv = recap.toCsv(';');
        assertEquals(2, recap.getRecapCount(), csv);
        assertTrue(csv.contains(";2;MAR27;@6125.25;"), csv);
        assertTrue(csv.contains(";3;FEB27;@71.41;"), csv);
    }

    @Test
    void whatIfShowsTheSignedNetPosition() {
        NetPosition clg = position("CLG27");
        assertNotNull(clg);
        assertEquals("-3", Instrument.getInstance().formatPosition(clg));
        assertEquals("2", Instrument.getInstance().formatPosition(position("ESH27")));
    }

    /** Regrouping on the pit/electronic setting keeps one quote registration per held contract: removing the position ends it. */
    @Test
    void aRemovedPositionEndsItsQuoteAfterARegroup() throws Exception {
        place("ZCH27", Side.BUY, 1);
        Contract zc = ContractFactory.getInstance().findContract("ZCH27");
        for (int i = 0; i < 100 && PriceRegistry.getInstance().getQuote(zc) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(PriceRegistry.getInstance().getQuote(zc));
        String key = "Allow pit and electronic to offset each other";
        Object offset = OrderEntrySettings.getInstance().getValue(key);
        OrderEntrySettings.getInstance().setValue(key, !(Boolean) offset);
        OrderEntrySettings.getInstance().setValue(key, offset);
        paper.getPositionsManager().replacePositions(account.getDescriptor(), position("ZCH27").getPositionSnapshot(), false);
        for (int i = 0; i < 100 && PriceRegistry.getInstance().getQuote(zc) != null; i++) {
            Thread.sleep(50);
        }
        assertNull(PriceRegistry.getInstance().getQuote(zc));
    }
}
