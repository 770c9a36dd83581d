package CVS.rfq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.Contract;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.quotes.FeedType;
import CVS.quotes.Rfq;
import CVS.quotes.RfqApi;
import CVS.quotes.RfqType;
import CVS.quotes.ServiceLocator;
import CVS.quotes.Side;
import CVS.workspace.ColorRole;
import CVS.workspace.ResourceDescriptor;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Show RFQ (the pane createFrame builds past its grants, RFQ and block trades, set in the client's
 * provisioning after the login; the paper session connected): a request for quote from the console
 * is listed with its quotes, and keeps them when its frame goes to the back and at once to the front
 * again, or when a filter is switched off and on; a table scrolled down to the selected RFQ stays
 * there when a filter hides that RFQ.
 */
class ShowRfqQuotesTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_paper_trading.xml"), "<config host=\"localhost\" port=\""
                + ProgramOnStandIn.server.getPaperTradingPort() + "\"><connection ssl=\"false\"/></config>");
        ProgramOnStandIn.login();
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), 1152921504607371264L);
        grant.invoke(Provisioning.getInstance(), 1152921504608944128L);
        Method open = RfqApi.class.getDeclaredMethod("doOpen");
        open.setAccessible(true);
        open.invoke(ServiceLocator.getInstance().getRfqHandler());
        // the paper session connected, as PaperConditionalOrderTest connects it: its RFQs are the current source
        Account paper = OrderEntryAPI.createInstance().getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());
        }
        OrderEntryAPI.getInstance().getPaperBook();
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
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

    private static AdvancedPanel open() throws Exception {
        AdvancedPanel[] pane = new AdvancedPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            pane[0] = new AdvancedPanel(new ResourceDescriptor("Show RFQ_0", "Show RFQ"), CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(pane[0]);
            window.setSize(1300, 500);
            window.setVisible(true);
            pane[0].setGround(ColorRole.FORE);  // as its workspace frame sets it
        });
        return pane[0];
    }

    private static boolean lists(JTable table, String contract) {
        for (int i = 0; i < table.getRowCount(); i++) {
            if (String.valueOf(table.getValueAt(i, 0)).startsWith(contract)) {
                return true;
            }
        }
        return false;
    }

    /** The last column (its ask) of the contract's row; "" while it is not listed. */
    private static Object askOf(JTable table, String contract) {
        for (int i = 0; i < table.getRowCount(); i++) {
            if (String.valueOf(table.getValueAt(i, 0)).startsWith(contract)) {
                return table.getValueAt(i, table.getColumnCount() - 1);
            }
        }
        return "";
    }

    private static boolean waitFor(JTable table, String contract, boolean listed) throws Exception {
        for (int i = 0; i < 300 && lists(table, contract) != listed; i++) {
            Thread.sleep(100);
        }
        return lists(table, contract) == listed;
    }

    @Test
    void theConsoleRfqComesBackWhenItsFilterIsSwitchedOffAndOn() throws Exception {
        for (int i = 0; i < 300 && ServiceLocator.getInstance().getRfqHandler().getSource() != FeedType.PTS; i++) {
            Thread.sleep(100);
        }
        assertEquals(FeedType.PTS, ServiceLocator.getInstance().getRfqHandler().getSource());
        AdvancedPanel pane = open();
        JTable table = (JTable) find(pane, RfqTable.class::isInstance);
        ProgramOnStandIn.server.rfq("CLG27", "S", 12);
        assertTrue(waitFor(table, "CLG27", true), "CLG27 listed");
        AbstractButton futures = (AbstractButton) find(pane, c -> c instanceof AbstractButton && "Futures".equals(((AbstractButton) c).getText()));
        SwingUtilities.invokeAndWait(futures::doClick);
        assertTrue(waitFor(table, "CLG27", false), "CLG27 hidden with Futures off");
        SwingUtilities.invokeAndWait(futures::doClick);
        assertTrue(waitFor(table, "CLG27", true), "CLG27 back with Futures on");
    }

    @Test
    void theOwnerFilterComesBackAsSaved() throws Exception {
        RfqPanel2 filters = (RfqPanel2) find(open(), RfqPanel2.class::isInstance);
        SwingUtilities.invokeAndWait(() -> filters.setXmlData(new XmlNode("data")));
        assertFalse(filters.isMyRfqSelected(), "all RFQs for a frame saved without allRfqOn");
        XmlNode mine = new XmlNode("data");
        mine.setAttribute("allRfqOn", "false");
        SwingUtilities.invokeAndWait(() -> filters.setXmlData(mine));
        for (int i = 0; i < 300 && !((AlgoLoadResult) filters.getDataSet()).getStateStore().ownOnly(); i++) {
            Thread.sleep(100);
        }
        XmlNode saved = filters.getXmlData();
        SwingUtilities.invokeAndWait(() -> filters.setXmlData(saved));
        assertTrue(filters.isMyRfqSelected(), "my RFQs through a save and a load");
    }

    @Test
    void theQuotesStayWhenTheFrameGoesToTheBackAndToTheFront() throws Exception {
        AdvancedPanel[] pane = {open()};
        ProgramOnStandIn.server.rfq("ESH27", "B", 5);
        JTable table = (JTable) find(pane[0], RfqTable.class::isInstance);
        Object ask = "";
        for (int i = 0; i < 300 && "".equals(ask); i++) {
            Thread.sleep(100);
            ask = askOf(table, "ESH27");  // the console RFQ of the other test may stand in row 0
        }
        assertNotEquals("", ask, "ESH27's ask");
        Thread.sleep(2000);
        SwingUtilities.invokeAndWait(() -> {
            pane[0].setGround(ColorRole.BACK);
            pane[0].setGround(ColorRole.FORE);
        });
        Thread.sleep(2000);
        assertEquals(ask, askOf(table, "ESH27"));
    }

    @Test
    void theViewStaysWhereItWasWhenTheSelectedRfqIsFilteredOut() throws Exception {
        AdvancedPanel pane = open();
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).setSize(1300, 250));  // a few rows high
        JTable table = (JTable) find(pane, RfqTable.class::isInstance);
        for (int i = 0; i < 12; i++) {
            ProgramOnStandIn.server.rfq("CLH27-CLM27", "S", 1);  // a futures strategy, kept with Futures off
        }
        Thread.sleep(1000);
        ProgramOnStandIn.server.rfq("NQH27", "B", 3);  // the newest, listed last
        assertTrue(waitFor(table, "NQH27", true), "NQH27 listed");
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < table.getRowCount(); i++) {
                if (String.valueOf(table.getValueAt(i, 0)).startsWith("NQH27")) {
                    table.changeSelection(i, 0, false, false);
                }
            }
        });
        Thread.sleep(1000);
        JViewport view = (JViewport) table.getParent();
        assertTrue(view.getViewPosition().y > 0, "scrolled down to NQH27");
        AbstractButton futures = (AbstractButton) find(pane, c -> c instanceof AbstractButton && "Futures".equals(((AbstractButton) c).getText()));
        SwingUtilities.invokeAndWait(futures::doClick);
        assertTrue(waitFor(table, "NQH27", false), "NQH27 hidden with Futures off");
        Thread.sleep(1500);
        assertTrue(view.getViewPosition().y > 0, "the view stays down, not at the top");
    }

    @Test
    void rfqsSortByDateAndNewestFirstAcrossMonths() throws Exception {
        Constructor<Rfq> rfq = Rfq.class.getDeclaredConstructor(RfqApi.class, RfqType.class, Contract.class, Side.class, int.class, long.class);
        rfq.setAccessible(true);
        RfqApi api = ServiceLocator.getInstance().getRfqHandler();
        Rfq jan20 = rfq.newInstance(api, null, null, null, 1, 1800446400000L);  // 2027-01-20 12:00 UTC
        Rfq mar1 = rfq.newInstance(api, null, null, null, 1, 1803902400000L);   // 2027-03-01 12:00 UTC, 40 days later
        assertTrue(new RfqSortComparator().compareByColumn(mar1, jan20, "Date") > 0, "1 March after 20 January");
        assertTrue(new RfqSortComparator().compareQuotes(jan20, mar1) > 0, "the newer RFQ first");
    }
}
