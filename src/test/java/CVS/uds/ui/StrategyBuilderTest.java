package CVS.uds.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ProductConfig;
import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.VersionType;
import CVS.collections.ObjectListView;
import CVS.contract.ContractFactory;
import CVS.contract.Strategy;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry2.Account;
import CVS.quotes.FeedType;
import CVS.quotes.Rfq;
import CVS.quotes.RfqApi;
import CVS.quotes.ServiceLocator;
import CVS.rfq.table.UdsContentPane;
import CVS.workspace.ResourceDescriptor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The User Defined Strategies builder after the login: two legs added with its add button, the
 * first bought, the second sold, make the ESH27/ESM27 calendar spread that the RFQ is placed for.
 * Placed through the paper-trading session (behind the RFQ grant, which demo lacks, set in the
 * client's provisioning after the login, and the RFQ feed opened as the login opens it), the
 * strategy resolves to the listed spread and its request for quote reaches the RFQ feed that Show
 * RFQ lists. Removing an entry of its history with the Delete key asks Yes or No.
 */
class StrategyBuilderTest {

    @TempDir
    static Path workingFolder;

    private static final long RFQ = 1152921504607371264L;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_paper_trading.xml"), "<config host=\"localhost\" port=\""
                + ProgramOnStandIn.server.getPaperTradingPort() + "\"><connection ssl=\"false\"/></config>");
        ProgramOnStandIn.login();
        // as CVSApplication.onLoggedIn does for an account with an order-entry provider
        OrderEntryAPI api = OrderEntryAPI.createInstance();
        Account paper = api.getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        api.getPaperBook();
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), RFQ);
        Method open = RfqApi.class.getDeclaredMethod("doOpen");
        open.setAccessible(true);
        open.invoke(ServiceLocator.getInstance().getRfqHandler());
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void twoAddedLegsBoughtAndSoldMakeACalendarSpread() throws Exception {
        ContractFactory factory = ContractFactory.getInstance();
        UdsTrade[] built = new UdsTrade[2];
        SwingUtilities.invokeAndWait(() -> {
            UdsBuilder builder = new UdsBuilder();
            builder.toggle();
            builder.addNewContract();
            built[1] = builder.panel.getStrategy();
            builder.buy(factory.findContract("ESH27"));
            builder.addNewContract();
            builder.sell(factory.findContract("ESM27"));
            built[0] = builder.panel.getStrategy();
        });
        assertEquals(1, built[1].getLegs().size(), "a new leg, its contract not chosen yet");
        assertEquals("BUY 1 ESH27, SELL 1 ESM27", built[0].toString());
        assertNotNull(UdsFactory.toApiStrategy(built[0]), "the request placed for the strategy");
        Strategy spread = UdsFactory.createStrategy(built[0]);
        assertEquals("ESH27:M27[1-1]", spread.getName());
    }

    @Test
    void theStrategysRequestForQuoteIsPlacedThroughThePaperTradingSession() throws Exception {
        ContractFactory factory = ContractFactory.getInstance();
        UdsTrade[] built = new UdsTrade[1];
        SwingUtilities.invokeAndWait(() -> {
            UdsBuilder builder = new UdsBuilder();
            builder.toggle();
            builder.addNewContract();
            builder.buy(factory.findContract("ESH27"));
            builder.addNewContract();
            builder.sell(factory.findContract("ESM27"));
            built[0] = builder.panel.getStrategy();
        });
        RfqApi rfqs = ServiceLocator.getInstance().getRfqHandler();
        for (int i = 0; i < 300 && rfqs.getSource() != FeedType.PTS; i++) {
            Thread.sleep(100);
        }
        assertEquals(FeedType.PTS, rfqs.getSource(), "requests for quote go through the paper-trading session");

        String[] outcome = new String[1];
        new UdsPlacer(new PlacementCallback() {
            public void onAccepted(Strategy strategy) {
                outcome[0] = "accepted " + strategy.getName();
            }
            public void onRejected(String reason) {
                outcome[0] = "rejected " + reason;
            }
        }).place(UdsFactory.toApiStrategy(built[0]));
        assertEquals("accepted ESH27:M27[SP]", outcome[0], "the legs resolve to the listed calendar spread");

        Rfq shown = null;
        for (int i = 0; i < 600 && shown == null; i++) {
            ObjectListView listed = rfqs.getRfqs();
            for (int j = 0; j < listed.size(); j++) {
                if (((Rfq) listed.get(j)).getContract().getName().equals("ESH27:M27[SP]")) {
                    shown = (Rfq) listed.get(j);
                }
            }
            Thread.sleep(50);
        }
        assertNotNull(shown, "the request announced back by the session is listed");
    }

    private static Component find(Component c, Predicate<Component> wanted) {
        if (wanted.test(c)) {
            return c;
        }
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            Component t = find(child, wanted);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @Test
    void removingAnEntryOfTheHistoryAsksYesOrNo() throws Exception {
        ContractFactory factory = ContractFactory.getInstance();
        JTable[] table = new JTable[1];
        SwingUtilities.invokeAndWait(() -> {
            UdsBuilder builder = new UdsBuilder();
            builder.toggle();
            builder.addNewContract();
            builder.buy(factory.findContract("ESH27"));
            UdsManager.getInstance().addAccepted(builder.panel.getStrategy(), null);  // as an accepted placement
            JFrame window = new JFrame();
            window.add(new UdsContentPane(new ResourceDescriptor("User Defined Strategies_0", "User Defined Strategies"), CVSModulesFactory.getInstance()));
            window.setSize(900, 400);
            window.setVisible(true);
            table[0] = (JTable) find(window, JTable.class::isInstance);
        });
        for (int i = 0; i < 100 && table[0].getRowCount() == 0; i++) {
            Thread.sleep(100);
        }
        ProductConfig.setVersionType(VersionType.VERSION_TYPE_PROD);  // the window build, whose popups show
        SwingUtilities.invokeLater(() -> {
            table[0].setRowSelectionInterval(0, 0);
            for (KeyListener key : table[0].getKeyListeners()) {  // the Delete key pressed in the focused table
                key.keyPressed(new KeyEvent(table[0], KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
            }
        });
        Map<String, String> labels = new HashMap<>();
        for (int i = 0; i < 100 && labels.isEmpty(); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    Component question = w.isShowing() ? find(w, ConfirmationDialog.class::isInstance) : null;
                    ComponentButton no = null;
                    for (Component b : question == null ? new Component[0] : find(question, ComponentButton.class::isInstance).getParent().getComponents()) {
                        if (b instanceof ComponentButton) {
                            labels.put(((ComponentButton) b).getCommand(), ((ComponentButton) b).getText());
                            no = "Cancel".equals(((ComponentButton) b).getCommand()) ? (ComponentButton) b : no;
                        }
                    }
                    if (no != null) {
                        no.fireAction();
                    }
                }
            });
        }
        ProductConfig.setVersionType(VersionType.VERSION_TYPE_CONSOLE_ONLY);
        assertEquals(Map.of("Ok", Messages.getMessage("General", "Yes"), "Cancel", Messages.getMessage("General", "No")), labels);
    }
}
