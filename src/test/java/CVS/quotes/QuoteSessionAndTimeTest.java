package CVS.quotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contract.ComContract;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractUtils;
import CVS.contract.StockContractParser;
import CVS.xml.XmlNode;

import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A quote as the quote windows take it, on a machine in Tokyo: it trades as its contract's session
 * does (at 18:30 in Chicago on a Tuesday Globex has opened, corn opens at 19:00, AAPL closed at 16:00
 * in New York), and its time reads the clock of its exchange (Chicago, New York), as the contract's does;
 * the server's refresh and change messages hand each price to its listeners as the message gives it.
 */
class QuoteSessionAndTimeTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.server.setSessionClock(Clock.fixed(Instant.parse("2027-01-06T00:30:00Z"), ZoneOffset.UTC));
        ProgramOnStandIn.login();
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    private static QuoteModel quote(Contract contract) throws InterruptedException {
        QuoteModel quote = new QuoteSession("test", BidAskMode.TOP_BID_ASK).getQuote(contract);
        for (int i = 0; i < 400 && quote.getTimestamp("ts") <= 0; i++) {
            Thread.sleep(50);
        }
        return quote;
    }

    @Test
    void aQuoteTradesWhileItsSessionDoes() throws InterruptedException {
        assertEquals(true, quote(ContractFactory.getInstance().findContract("ESH27")).isTrading());
        assertEquals(false, quote(ContractFactory.getInstance().findContract("ZCH27")).isTrading());
        assertEquals(false, quote(ContractFactory.getInstance().findContract("S.AAPL")).isTrading());
    }

    @Test
    void aQuotesTimeReadsItsExchangesClock() throws InterruptedException {
        for (String symbol : new String[] {"ESH27", "CLG27"}) {
            Contract contract = ContractFactory.getInstance().findContract(symbol);
            assertEquals(contract.getElapsed(), quote(contract).getTimestamp("ts"), 10000, symbol);
        }
    }

    /** Refresh (I): each price of the message; change (R): the new price and the one in its orig child. */
    @Test
    void refreshAndChangeMessagesGiveEachPriceItsOwnValue() {
        LevelOneQuote quote = new LevelOneQuote((ComContract) ContractFactory.getInstance().findContract("ESH27"));
        assertEquals('2', quote.getContract().getPriceSymbol());
        Map<String, Double> refreshed = new TreeMap<>();
        Map<String, Double> changed = new TreeMap<>();
        quote.addListener(new DepthListener() {
            public void onStarted(MarketDepthFeed feed, DataSetFields data) { }
            public void onStopped(MarketDepthFeed feed, DataSetFields data) {
                for (String name : new String[] {"ls", "hg", "lw"}) {
                    refreshed.put(name, data.getNumberField(name).getWeight());
                }
            }
            public void onError(MarketDepthFeed feed, DataSetFields data) { }
            public void onUpdated(MarketDepthFeed feed, DataSetFields added, DataSetFields removed) {
                changed.put("new", added.getNumberField("ls").getWeight());
                changed.put("orig", removed.getNumberField("ls").getWeight());
            }
        });
        XmlNode refresh = new XmlNode("I");
        refresh.setAttribute("L", "613025");
        refresh.setAttribute("H", "614000");
        refresh.setAttribute("W", "612000");
        quote.applyUpdate(refresh);
        assertEquals(Map.of("ls", 6130.25, "hg", 6140.0, "lw", 6120.0), refreshed);
        XmlNode change = new XmlNode("R");
        change.setAttribute("L", "613050");
        XmlNode orig = new XmlNode("orig");
        orig.setAttribute("L", "613025");
        change.addChild(orig);
        quote.applyDelta(change);
        assertEquals(Map.of("new", 6130.50, "orig", 6130.25), changed);
    }

    /** Quotes of no known exchange and session, routed first after the routes are cleared, come from the server. */
    @Test
    void aRouteWithNoExchangeIsTheServer() {
        OrderRouter.clearRoutes();
        assertEquals(DataSource2.SERVER, OrderRouter.findRoute(ContractType.FUTURES, DataSetType.TRADES, null, null));
    }

    /** A spread formula whose divided leg is followed by a constant prices the constant too. */
    @Test
    void aSpreadFormulaKeepsTheConstantAfterADividedLeg() throws InterruptedException {
        double leg = quote(ContractFactory.getInstance().findContract("ESH27")).getValueFor("bd");
        QuoteModel spread = new QuoteSession("test", BidAskMode.TOP_BID_ASK).getQuote(ContractUtils.parse("ESH27/2+3"));
        for (int i = 0; i < 400 && !(spread.getValueFor("bd") > 0); i++) {
            Thread.sleep(50);
        }
        assertEquals(leg / 2 + 3, spread.getValueFor("bd"));
    }

    /** A stock's quote list as the server's updates reach it: the flag on the last price holds, whatever price follows it. */
    @Test
    void aFastMarketLastPriceMarksTheQuote() {
        SnapshotList quote = new SnapshotList(StockContractParser.parseStockContract("S.NASDAQ.AAPL"));
        XmlNode update = new XmlNode("Q");
        update.setAttribute("L", "23140F");
        update.setAttribute("H", "23175");
        quote.updateQuote(update);
        assertTrue(quote.getFields().getFlagField("fast_market").isActive());
    }
}
