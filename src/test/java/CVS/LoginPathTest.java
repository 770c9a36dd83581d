package CVS;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.news.ui.NewsGroups;
import CVS.news.ui.NewsItem;
import CVS.quotes.AbstractDataset;
import CVS.quotes.AuthConfig;
import CVS.quotes.BidAskMode;
import CVS.quotes.HistoricalApi;
import CVS.quotes.LoginResult;
import CVS.quotes.LoginStatus;
import CVS.quotes.PriceData;
import CVS.quotes.PriceField;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.quotes.ServerAPI;
import CVS.quotes.Subscriber;
import CVS.quotes.TradeSetSelection;
import CVS.workspace.MainToolbar;
import CVS.ComponentsV2.actions.ToolbarAction;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

/**
 * The program's login path against the stand-in server: started by CVS.Main in a working folder of
 * its own and pointed at the stand-in through its server settings, it connects and logs in through
 * ServerAPI with the credentials that the login frame hands CVSApplication.login.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LoginPathTest {

    @TempDir
    static Path workingFolder;

    private static StandInServer server;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        server = ProgramOnStandIn.server;
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    private static AuthConfig credentials(String password) {
        return ProgramOnStandIn.credentials("demo", password);
    }

    @Test
    @Order(1)
    void refusesAWrongPasswordThenLogsInAndLoadsTheContracts() {
        ServerAPI api = ServerAPI.getInstance();
        assertTrue(api.loginWithCurrentCredentials(), "connect");
        LoginResult refused = api.login(credentials("wrong"), null);
        assertFalse(refused.isSuccess());
        assertEquals(LoginStatus.INVALID_CREDENTIALS, refused.getStatus());

        assertTrue(api.loginWithCurrentCredentials(), "connect again");
        LoginResult result = api.login(credentials("demo123"), null);
        assertTrue(result.isSuccess(), result.getMessage());
        assertEquals("1001", api.getSessionIdValue());
        assertTrue(ExchangesData.getInstance().isLoaded());
        assertNotNull(ExchangesData.getInstance().getProductById("ES"));
    }

    /** After the login above: a contract's quote, as the quote windows take it, shows and follows the server's prices. */
    @Test
    @Order(2)
    void aQuoteCarriesTheServersPricesAndItsUpdates() throws InterruptedException {
        Contract contract = ContractFactory.getInstance().findContract("ESH27");
        assertNotNull(contract);
        QuoteModel quote = new QuoteSession("test", BidAskMode.TOP_BID_ASK).getQuote(contract);
        awaitLast(quote, 6125.25);
        assertEquals(6125.00, quote.getValueFor("bd"));
        assertEquals(6125.25, quote.getValueFor("ak"));
        server.setPrice("ESH27", "last", 6130.50);
        awaitLast(quote, 6130.50);
    }

    private static void awaitLast(QuoteModel quote, double expected) throws InterruptedException {
        for (int i = 0; i < 400 && quote.getValueFor("ls") != expected; i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, quote.getValueFor("ls"));
    }

    /** The workspaces frame runs a main-menu item by its text, which must be the item's command. */
    @Test
    @Order(3)
    void mainMenuItemsReadAsTheCommandsTheyRun() {
        MainToolbar menu = new MainToolbar("Main");
        Map<String, String> labels = new HashMap<>();
        for (Object group : menu.getActionList()) {
            for (Object child : menu.getVisibleChildren((ToolbarAction) group)) {
                labels.put(((ToolbarAction) child).key, ((ToolbarAction) child).label);
            }
        }
        for (String command : new String[] {"New Workspace", "New Frame", "Save Settings", "Preferences", "Log off"}) {
            assertEquals(command, labels.get(command));
        }
    }

    /** As the News window's headline tabs load a category: its request brings the server's stories of that category. */
    @Test
    @Order(4)
    void aNewsCategoryBringsItsHeadlines() {
        Vector<NewsItem> energy = new Vector<>();
        for (NewsItem category : new NewsGroups().defaultCategories()) {
            if (category.getPhrase().equals("ENERGY")) {
                energy.add(category);
            }
        }
        Subscriber tab = new Subscriber() {
            @Override public void onAttach(AbstractDataset item) {}
            @Override public void onDetach(AbstractDataset item) {}
        };
        List<String> headlines = new ArrayList<>();
        for (Object story : ServerAPI.getInstance().getNewsHandler().subscribeCategory(tab, energy)) {
            headlines.add(((AbstractDataset) story).getTitle());
        }
        assertEquals(List.of("Crude oil rises as inventories fall for a third week"), headlines);
    }

    /** As Time & Sales loads and then polls a contract's trades: the last sale, then a pushed one. */
    @Test
    @Order(5)
    void timeAndSalesLoadsTheTradesAndAPushedOne() {
        Contract contract = ContractFactory.getInstance().findContract("ESH27");
        long from = System.currentTimeMillis() - 3600_000;
        List<Double> before = tradePrices(contract, from);
        assertTrue(before.contains(6125.25), before.toString());
        assertFalse(before.contains(6128.75), before.toString());
        server.setPrice("ESH27", "last", 6128.75);
        List<Double> after = tradePrices(contract, from);
        assertTrue(after.contains(6128.75), after.toString());
        assertEquals(before.size() + 1, after.size());
    }

    private static List<Double> tradePrices(Contract contract, long from) {
        HistoricalApi api = ServerAPI.getInstance().getCustomerHandler();
        ObjectList trades = api.requestTrades(api.getLabel(contract), contract, from, System.currentTimeMillis(),
                TradeSetSelection.LAST_TRADES_IN_SET);
        List<Double> prices = new ArrayList<>();
        for (int i = 0; trades != null && i < trades.size(); i++) {
            PriceData trade = (PriceData) trades.get(i);
            if (trade != HistoricalApi.END_MARKER && trade.priceField == PriceField.LAST) {
                prices.add(trade.value);
            }
        }
        return prices;
    }
}
