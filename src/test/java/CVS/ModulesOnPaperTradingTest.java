package CVS;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ComponentsV2.ComponentButton;
import CVS.algo.AlgoDescriptor;
import CVS.algo.AlgoLogger;
import CVS.algo.AlgoLogger2;
import CVS.algo.AlgoManager;
import CVS.algo.AlgoSession2;
import CVS.algo.AlgoState;
import CVS.algo.RunInfo;
import CVS.algo.TradingId;
import CVS.algo.install.AlgoInstallPanel;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Security;
import CVS.eventbased.strikes.InstrumentRegistry;
import CVS.extensions.ExtensionsServerHolder;
import CVS.extensions.WsServerBridge;
import CVS.H.chart.history.HistoryEntry;
import CVS.infoline.InfolineWindow;
import CVS.instruments.InstrumentUtils;
import CVS.monitor.ui.MonitorTableModel;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServerAPI;
import CVS.r.order.MultiLegOrder;
import CVS.workspace.ResourceDescriptor;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import qst.trading.bridge.EResolutionType;
import qst.trading.bridge.ITradingAlgo;
import qst.trading.params.ParamsSet;
import qst.trading.params.ValuesSet;

/**
 * Modules of the desktop after the program's start and login on the
 * stand-in, with the demo account's paper book (its FIX session logged in to the stand-in's
 * paper-trading server), as CVSApplication.onLoggedIn creates it.
 */
class ModulesOnPaperTradingTest {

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
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        api.getPaperBook();
        assertTrue(api.isPaperActive());
        account = (AccountDescription) paper.getAccounts().get(0);
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    private static Component find(Component root, Predicate<Component> wanted) {
        if (wanted.test(root)) {
            return root;
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                Component found = find(child, wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The monitor's table columns of these identifiers. */
    private static DefaultTableColumnModel columns(String... ids) {
        DefaultTableColumnModel columns = new DefaultTableColumnModel();
        for (String id : ids) {
            TableColumn column = new TableColumn(columns.getColumnCount());
            column.setIdentifier(id);
            column.setHeaderValue(id);
            columns.addColumn(column);
        }
        return columns;
    }

    /** Equities Monitor: the exchange's table shows AAPL and MSFT (its rows' contracts) by symbol and description. */
    @Test
    void equitiesMonitorShowsItsStocks() {
        DefaultTableColumnModel columns = columns("instrument", "instrument description");
        List<String> rows = new ArrayList<>();
        for (Object stocks : InstrumentUtils.groupByCategory("NASDAQ").values()) {
            MonitorTableModel table = new MonitorTableModel((List) stocks, columns);
            for (int row = 0; row < table.getRowCount(); row++) {
                rows.add(table.getQuoteData().getInstrumentAt(row) + ": " + table.getValueAt(row, 0) + " " + table.getValueAt(row, 1));
            }
        }
        assertEquals(List.of("S.AAPL: AAPL Apple Inc. Common Stock", "S.MSFT: MSFT Microsoft Corp. Common Stock"), rows.stream().sorted().toList());
    }

    /**
     * Equities Monitor: once the table watches its stocks (as ExchangeTabs sets it), each row shows
     * its stock's bid, ask and last from the server, and follows a last the server pushes.
     */
    @Test
    void equitiesMonitorQuotesItsStocks() throws Exception {
        List<Object> stocks = new ArrayList<>();
        InstrumentUtils.groupByCategory("NASDAQ").values().forEach(c -> stocks.addAll((List<?>) c));
        MonitorTableModel table = new MonitorTableModel(stocks, columns("instrument", "bid", "ask", "last"));
        table.setWatchList(BidAskMode.TOP_BID_ASK);
        List<String> quoted = List.of("AAPL 231.38 231.42 231.40", "MSFT 448.70 448.80 448.75");
        assertEquals(quoted, rowsOnceQuoted(table, quoted));
        ProgramOnStandIn.server.setPrice("S.NASDAQ.AAPL", "last", 233.10);
        quoted = List.of("AAPL 231.38 231.42 233.10", "MSFT 448.70 448.80 448.75");
        assertEquals(quoted, rowsOnceQuoted(table, quoted));
        table.releaseData();
    }

    /** The table's rows (its columns' values), sorted, once they read those (each row is quoted on its own) or after thirty seconds. */
    private static List<String> rowsOnceQuoted(MonitorTableModel table, List<String> quoted) throws InterruptedException {
        List<String> rows = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            rows.clear();
            for (int row = 0; row < table.getRowCount(); row++) {
                rows.add(table.getValueAt(row, 0) + " " + table.getValueAt(row, 1) + " " + table.getValueAt(row, 2) + " " + table.getValueAt(row, 3));
            }
            if (rows.stream().sorted().toList().equals(quoted)) {
                break;
            }
        }
        return rows.stream().sorted().toList();
    }

    /** Trading Algos: an installed algo can be launched once the paper account is picked; with no account, not. */
    @Test
    void tradingAlgosLaunchOnThePickedAccount() throws Exception {
        AlgoInstallPanel[] panel = new AlgoInstallPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            OrderEntryController.getInstance().setTradingMode(TradingMode.PAPER);
            OrderEntryController.getInstance().setAccount((AccountDescription) null, TradingMode.PAPER);  // the login picked its first
            panel[0] = new AlgoInstallPanel();
            panel[0].addAlgo(new AlgoDescriptor("try-1", "1.1", "1.0", "Try Algo 1", "logs its events", "tryalgo1.jar"));
        });
        JList list = (JList) find(panel[0], c -> c instanceof JList);
        ComponentButton launch = (ComponentButton) find(panel[0], c -> c instanceof ComponentButton && "launch".equals(((ComponentButton) c).getCommand()));
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
        assertFalse(launch.isEnabled());
        SwingUtilities.invokeAndWait(() -> OrderEntryController.getInstance().setAccount(account, TradingMode.PAPER));
        SwingUtilities.invokeAndWait(() -> {
            list.clearSelection();
            list.setSelectedIndex(0);
        });
        assertTrue(launch.isEnabled());
    }

    /**
     * Trading Algos: a realtime run on ESH27 (its minute chart holding bars, the setup as the order dialog applies it),
     * once stopped, is stored under its algo's name and version.
     */
    @Test
    void tradingAlgosStoreAStoppedRealtimeRun() throws Exception {
        AlgoState state = new AlgoState();
        state.setDescriptor(account);
        state.setInstrument(ContractFactory.getInstance().findContract("ESH27"));
        state.changeResolution(EResolutionType.MINUTELY, 1);
        CountDownLatch started = new CountDownLatch(1);
        ITradingAlgo algo = (ITradingAlgo) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ITradingAlgo.class}, (proxy, method, args) -> {
            if (method.getName().equals("onStart")) {
                started.countDown();
            }
            return method.getName().equals("params") ? new ParamsSet() : null;
        });
        TradingId id = new TradingId("Try Algo", "paper", 1);
        AlgoSession2 session = new AlgoSession2(id, new AlgoDescriptor("try-1", "1.1", "1.0", "Try Algo", "logs its events", "tryalgo.jar"),
                algo, new ValuesSet(), state, new AlgoLogger(new AlgoLogger2(), id));
        assertTrue(started.await(30, TimeUnit.SECONDS));
        AlgoManager.getInstance().stopRealtime(session);
        // taken afresh each time: a change of the list drops its view
        for (long end = System.currentTimeMillis() + 30000; AlgoManager.getInstance().getResultStore().getEntriesList().size() == 0
                && System.currentTimeMillis() < end; Thread.sleep(100)) {
        }
        ObjectListView runs = AlgoManager.getInstance().getResultStore().getEntriesList();
        assertEquals(1, runs.size(), "no run stored");
        RunInfo run = ((HistoryEntry) runs.get(0)).getDescriptor();
        assertEquals("Try Algo 1.1", run.getAlgoName() + " " + run.getVersion());
    }

    /** Info-line: the window's right-click menu listens to the portfolio list, which covers its panel. */
    @Test
    void infolineMenuListensToThePortfolio() throws Exception {
        InfolineWindow[] pane = new InfolineWindow[1];
        SwingUtilities.invokeAndWait(() -> pane[0] = new InfolineWindow(
                new ResourceDescriptor(CVSModulesFactory.commodityFoneName + "_0", CVSModulesFactory.commodityFoneName), CVSModulesFactory.getInstance()));
        JList portfolio = (JList) find(pane[0], c -> c instanceof JList);
        assertTrue(Arrays.asList(portfolio.getMouseListeners()).contains(pane[0].getMouseListener()));
    }

    /** Info-line: Enter on the portfolio list (pause, then play) returns, and the event thread goes on. */
    @Test
    void infolineEnterOnThePortfolioListReturns() throws Exception {
        InfolineWindow[] pane = new InfolineWindow[1];
        SwingUtilities.invokeAndWait(() -> pane[0] = new InfolineWindow(
                new ResourceDescriptor(CVSModulesFactory.commodityFoneName + "_0", CVSModulesFactory.commodityFoneName), CVSModulesFactory.getInstance()));
        JList portfolio = (JList) find(pane[0], c -> c instanceof JList);
        KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        Action action = portfolio.getActionMap().get(portfolio.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(enter));
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            SwingUtilities.notifyAction(action, enter, new KeyEvent(portfolio, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_ENTER, '\n'), portfolio, 0);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** Event Based Instruments: a product's trading days each have their strikes; a future is no event product. */
    @Test
    void eventBasedProductsHaveStrikes() {
        InstrumentRegistry registry = new InstrumentRegistry();
        Security eces = null;
        for (Object o : registry.getTradableInstruments()) {
            assertFalse(((Security) o).getSymbol().equals("ES"));
            if (((Security) o).getSymbol().equals("ECES")) {
                eces = (Security) o;
            }
        }
        assertNotNull(eces);
        List<String> days = new ArrayList<>();
        for (Object day : registry.getTradingDays(eces)) {
            days.add(day.toString());
            assertEquals(18, ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().getStrikeOptions((Contract) day).size(), day::toString);
        }
        assertEquals(List.of("ECESH27", "ECESM27"), days);
    }

    /** Extensions API: a client gets the paper account and its orders; an order on an unknown contract is refused. */
    @Test
    void extensionsApiGivesAccountsAndOrders() throws Exception {
        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(ContractFactory.getInstance().findContract("ESH27"));
        ticket.setCurrentLegInstrument(Side.BUY);
        ticket.setCurrentLegQuantity(2);
        ticket.setOrderType(OrderType.LIMIT);
        ticket.setPrice(6100.00);
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((CVS.r.order.Security) account.getDescriptor());
        paper.getOrdersManager().placeOrder(account, ticket, new OrderEvent(account.getDescriptor(), "test", "user action", "Modules Test"), null);
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        GeneralSettings.getInstance().getProperties().getProperty("Extensions API port").setValue(port);
        ExtensionsServerHolder holder = ExtensionsServerHolder.getInstance();
        WsServerBridge bridge = new WsServerBridge();
        bridge.start(holder.getServer());
        bridge.addChannel("TOKEN61B");
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocket socket = HttpClient.newHttpClient().newWebSocketBuilder()
                .buildAsync(URI.create("ws://localhost:" + port + "/?token=TOKEN61B"), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket ws, CharSequence text, boolean last) {
                        received.add(text.toString());
                        ws.request(1);
                        return null;
                    }
                }).get(10, TimeUnit.SECONDS);
        String id = account.getDescriptor().getDescription();
        String[][] exchanges = {
            {"{\"RQT\":\"accounts\",\"PV\":\"PTS\"}", "\"AC\":\"" + id + "\""},
            {"{\"RQT\":\"orders\",\"PV\":\"PTS\",\"AC\":\"" + id + "\"}", "\"INS\":\"ESH27\"", "\"PR\":\"6100.00\""},
            {"{\"RQT\":\"place_order\",\"PV\":\"PTS\",\"AC\":\"" + id + "\",\"INS\":\"XXZ99\",\"SD\":\"B\",\"QT\":\"2\",\"TP\":\"LIMIT\",\"PR\":\"6100.00\"}",
                "\"MSG\":\"Unknown contract: XXZ99\""},
        };
        for (String[] exchange : exchanges) {
            socket.sendText(exchange[0], true).get();
            String reply = received.poll(30, TimeUnit.SECONDS);
            assertNotNull(reply, exchange[0]);
            for (int i = 1; i < exchange.length; i++) {
                assertTrue(reply.contains(exchange[i]), reply);
            }
        }
        socket.sendClose(WebSocket.NORMAL_CLOSURE, "").get();
        ExtensionsServerHolder.releaseInstance(holder);
    }
}
