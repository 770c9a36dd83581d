package CVS;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.Hub.HubFrame;
import CVS.algo.table.AlgorithmTable;
import CVS.auth3.PasswordHashType;
import CVS.auth3.PasswordManager;
import CVS.algo.ui.AlgoTradingPanel;
import CVS.browser.LinkType;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Security;
import CVS.contract.SecurityQuote;
import CVS.eventbased.strikes.InstrumentRegistry;
import CVS.extensions.ExtensionsServerHolder;
import CVS.extensions.WsServerBridge;
import CVS.infoline.server.InfolineServerApi;
import CVS.instruments.InstrumentUtils;
import CVS.q.k.session.CountdownPanel;
import CVS.q.k.session.OrderTicketPanel;
import CVS.quotes.AuthConfig;
import CVS.quotes.HashScheme;
import CVS.quotes.ServerAPI;
import CVS.terminal.Account;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.web_support.WebBrowser.Browsers.IBrowserImpl;
import CVS.workspace.ResourceDescriptor;
import CVS.xml.XmlNode;

import com.teamdev.jxbrowser.js.JsObject;

import java.awt.Component;
import java.awt.Container;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Modules of the desktop, each built as CVSModulesFactory.createFrame builds it past its
 * grant, or through the classes it uses, after the program's start and login on the stand-in.
 */
class OtherModulesTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ServerAPI api = ServerAPI.getInstance();
        assertTrue(api.loginWithCurrentCredentials());
        // with the password's bcrypt hash, as the login window sends it: the logs server takes no other
        String hash = PasswordManager.getInstance().encryptPassword("demo123", "demo", PasswordHashType.BCRYPTED);
        assertTrue(api.login(new AuthConfig(HashScheme.BCRYPTED, "CVS", "demo", hash, null), null).isSuccess());
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    private static ResourceDescriptor frame(String type) {
        return new ResourceDescriptor(type + "_0", type);
    }

    /** Terminal: a typed command runs in the working folder, and its output shows. */
    @Test
    void terminalRunsATypedCommand() throws Exception {
        Path folder = Files.createDirectories(workingFolder.resolve("terminal"));
        Files.createFile(folder.resolve("ESH27.txt"));
        Account[] pane = new Account[1];
        SwingUtilities.invokeAndWait(() -> pane[0] = new Account(frame("Terminal"), CVSModulesFactory.getInstance()));
        JTextField field = (JTextField) find(pane[0], JTextField.class, null);
        java.lang.reflect.Field runner = Account.class.getDeclaredField("runner");
        runner.setAccessible(true);
        for (String command : new String[] {"cd " + folder, "ls"}) {
            SwingUtilities.invokeAndWait(() -> {
                field.setText(command);
                field.postActionEvent();
            });
            for (int i = 0; i < 300 && runner.get(pane[0]) != null; i++) {
                Thread.sleep(100);  // its process ends (a line typed while it runs is its input)
            }
        }
        JTextComponent output = (JTextComponent) find(pane[0], JTextComponent.class, field);
        for (int i = 0; i < 300 && !output.getText().contains("ESH27.txt"); i++) {
            Thread.sleep(100);
        }
        assertTrue(output.getText().contains("ESH27.txt"), output.getText());
    }

    /** Algo Trading: the window opens with its add row, whose add button adds an algorithm's row. */
    @Test
    void algoTradingOpensAndAddsARow() throws Exception {
        AlgoTradingPanel[] pane = new AlgoTradingPanel[1];
        SwingUtilities.invokeAndWait(() -> pane[0] = new AlgoTradingPanel(frame("Algo Trading"), CVSModulesFactory.getInstance()));
        AlgorithmTable table = (AlgorithmTable) find(pane[0], AlgorithmTable.class, null);
        assertEquals(1, table.getRowCount());
        SwingUtilities.invokeAndWait(() -> ((CVS.algo.ui.AlgoPanel) find(pane[0], CVS.algo.ui.AlgoPanel.class, null)).refreshTable());
        assertEquals(2, table.getRowCount());
    }

    /** Event Based Instruments: the products are the stand-in's event-based ones, with their trading days. */
    @Test
    void eventBasedProductsAreListed() {
        InstrumentRegistry registry = new InstrumentRegistry();
        List<String> products = new ArrayList<>();
        for (Object o : registry.getTradableInstruments()) {
            products.add(((Security) o).getSymbol());
        }
        assertEquals(List.of("ECES", "ECNQ"), products.stream().sorted().toList());
        assertEquals(3, registry.getAllInstruments().size());  // ECESH27, ECESM27, ECNQH27
    }

    /** Event Based Instruments: the session popup, as the view builds it, holds the countdown to the session's open or close. */
    @Test
    void eventBasedSessionPopupShowsItsCountdown() throws Exception {
        OrderTicketPanel[] popup = new OrderTicketPanel[1];
        SwingUtilities.invokeAndWait(() -> popup[0] = new OrderTicketPanel());
        assertNotNull(find(popup[0], CountdownPanel.class, null));
    }

    /** Equities Monitor: the stand-in's equity exchange is known and gives its two stocks. */
    @Test
    void theEquityExchangeGivesItsStocks() {
        assertTrue(InstrumentUtils.isKnownInstrument("NASDAQ"));
        assertFalse(InstrumentUtils.isKnownInstrument("CME"));
        int stocks = 0;
        for (Object category : InstrumentUtils.groupByCategory("NASDAQ").values()) {
            stocks += ((List<?>) category).size();
        }
        assertEquals(2, stocks);
    }

    /** Info-line: a wrong access code is refused; the right one logs in and the portfolio saved is the one loaded. */
    @Test
    void infolineLogsInAndKeepsThePortfolio() throws Exception {
        String shipped = new String(Files.readAllBytes(Paths.get("src/main/resources/settings/infoline_server.xml")), StandardCharsets.UTF_8);
        Files.write(workingFolder.resolve("settings/infoline_server.xml"),
                shipped.replace("8966", String.valueOf(ProgramOnStandIn.server.getPort())).getBytes(StandardCharsets.UTF_8));
        InfolineServerApi api = InfolineServerApi.getInstance();
        assertTrue(api.connect());
        assertFalse(api.login("40021", "0000", "demo", "CVS"));
        assertTrue(api.connect());
        assertTrue(api.login("40021", "7731", "demo", "CVS"));
        assertEquals("ESH27", api.getPortfolio().getChild("quote").getAttribute("name"));
        XmlNode save = new XmlNode("save_portfolio");
        XmlNode quote = new XmlNode("quote");
        quote.setAttribute("name", "NQH27");
        save.addChild(quote);
        api.sendRequest(save);
        XmlNode portfolio = api.getPortfolio();
        assertEquals(1, portfolio.getChildCount());
        assertEquals("NQH27", portfolio.getChild("quote").getAttribute("name"));
        InfolineServerApi.release();
    }

    /** Hub: after its page fails to load, the hub's request observer stands on the page's window. */
    @Test
    void hubRegistersItsObserverAfterAFailedLoad() throws Exception {
        // as LinkLauncher.openLink builds it for the hub, with a way to its browser
        var probe = new HubFrame(LinkType.QST_HUB, frame("QST Hub"), CVSModulesFactory.getInstance(), new FlaggedBrowserDescriptor(false), null) {
            IBrowserImpl browser() {
                return getBrowser();
            }

            void settingsLoaded() {
                setupContent();  // as the frame's host does once its settings are in: the home page loads
            }
        };
        probe.waitForInit();
        probe.settingsLoaded();
        Object observer = null;
        for (int i = 0; i < 300 && observer == null; i++) {
            Thread.sleep(100);
            observer = probe.browser().getInternalBrowser().mainFrame()
                    .map(f -> ((JsObject) f.executeJavaScript("window")).property("JXObject")).orElse(null);
        }
        assertNotNull(observer);
    }

    /** Extensions WebSocket API: a client with its token registers ESH27 and NQH27, gets their quotes and a pushed last; a wrong contract is refused. */
    @Test
    void theExtensionsApiServesQuotes() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        GeneralSettings.getInstance().getProperties().getProperty("Extensions API port").setValue(port);
        ExtensionsServerHolder holder = ExtensionsServerHolder.getInstance();
        WsServerBridge bridge = new WsServerBridge();
        bridge.start(holder.getServer());
        bridge.addChannel("TOKEN61");  // as the Extension window does for the process it launches
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocket socket = HttpClient.newHttpClient().newWebSocketBuilder()
                .buildAsync(URI.create("ws://localhost:" + port + "/?token=TOKEN61"), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket ws, CharSequence text, boolean last) {
                        received.add(text.toString());
                        ws.request(1);
                        return null;
                    }
                }).get(10, TimeUnit.SECONDS);
        for (String contract : new String[] {"ESH27", "NQH27", "XXZ99"}) {
            socket.sendText("{\"RQT\":\"register\",\"INS\":\"" + contract + "\"}", true).get();
            String reply = received.poll(30, TimeUnit.SECONDS);
            assertNotNull(reply, contract);
            assertTrue(reply.contains(contract.equals("XXZ99") ? "\"RES\":\"ERR\"" : "\"BD\":\""), reply);
        }
        ProgramOnStandIn.server.setPrice("NQH27", "last", 21845.25);
        String update = received.poll(30, TimeUnit.SECONDS);
        assertNotNull(update);
        assertTrue(update.contains("\"TR\":\"21845.25\""), update);
        socket.sendClose(WebSocket.NORMAL_CLOSURE, "").get();
        ExtensionsServerHolder.releaseInstance(holder);
    }

    /** Instrument: the margins of a contract come from the stand-in; a product without a margin gets none. */
    @Test
    void marginsOfAContract() {
        SecurityQuote margin = ServerAPI.getInstance().getContractsHandler().getMarginFor(ContractFactory.getInstance().findContract("ESH27"));
        assertEquals(12650, margin.getPrice().getAmount());
        assertEquals(11500, margin.getCap().getAmount());
        assertEquals(18700, ServerAPI.getInstance().getContractsHandler().getMarginFor(ContractFactory.getInstance().findContract("NQH27"))
                .getPrice().getAmount());
        assertNull(ServerAPI.getInstance().getContractsHandler().getMarginFor(ContractFactory.getInstance().findContract("ECESH27")));
    }

    /** E-quivalents: each board product of the logs server's currencies.xml and its month name a contract, as the board looks it up. */
    @Test
    void equivalentsProductsNameContracts() {
        XmlNode products = ServerAPI.getInstance().getCachedSetting("currencies.xml", true);
        assertNotNull(products);
        assertEquals(3, products.getChildCount());
        for (Object o : products.getChildren()) {
            XmlNode product = (XmlNode) o;
            Contract contract = ContractFactory.getInstance().findContract(product.getAttribute("symbol") + product.getAttribute("conversion"));
            assertNotNull(contract, product.toString());
        }
    }

    /** The first component under root of that type, other than not. */
    private static Component find(Component root, Class<?> type, Component not) {
        if (type.isInstance(root) && root != not) {
            return root;
        }
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                Component found = find(c, type, not);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
