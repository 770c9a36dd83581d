package CVS.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.E.chartprices.ChartPricesTester;
import CVS.ProgramOnStandIn;
import CVS.contentpanes.CVSModulesFactory;
import CVS.order.entry3.OrderStatus;
import CVS.quotes.monitor.QuoteField;
import CVS.quotes.monitor.QuoteMonitorPanel;
import CVS.quotes.monitor.QuoteTableModel;
import CVS.quotes.monitor.QuotesMonitorPanel;
import CVS.workspace.ResourceDescriptor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Windows of the test menu (devel and test builds; the test opens what the menu items open), with
 * the settings that ship in src/main/resources copied into the working folder as the README says.
 */
class TestMenuWindowsTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        FileUtils.copyDirectory(new java.io.File("src/main/resources/settings"), workingFolder.resolve("settings").toFile());
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    private static <T extends Component> List<T> find(Component root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                find(child, type, found);
            }
        }
        return found;
    }

    /** Test QST News reads the news platform's address from the shipped config_news.xml. */
    @Test
    void qstNewsReadsTheShippedNewsAddress() throws Exception {
        NewsTestPanel[] panel = new NewsTestPanel[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = new NewsTestPanel());
        assertEquals("https://localhost/news", panel[0].hostName);
    }

    /** Test Chart Prices shows the bars of the shipped sample response of its first tab. */
    @Test
    void chartPricesShowsTheBarsOfTheShippedSample() throws Exception {
        List<String> rows = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            JTable table = find(new ChartPricesTester(), JTable.class, new ArrayList<>()).get(0);
            for (int row = 0; row < table.getRowCount(); row++) {
                rows.add(table.getModel().getValueAt(row, 1) + "/" + table.getModel().getValueAt(row, 4));
            }
        });
        assertEquals(List.of("6126.0/6112.0", "6131.75/6125.25"), rows);
    }

    /** Order Entry Assert Window: shown, it lists the order entry checks that fail from then on. */
    @Test
    void assertWindowListsTheFailedChecks() throws Exception {
        SwingUtilities.invokeAndWait(OrderStatus::showWindow);
        OrderStatus.check(getClass(), false, "Non-Order item in Orders Group");
        OrderStatus.check(getClass(), true, "a check that holds");
        List<Object> entries = new ArrayList<>();
        for (int wait = 0; wait < 400 && entries.isEmpty(); wait++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    if (window.isShowing() && window.getClass().getSimpleName().equals("AssertWindow")) {
                        JList<?> list = find(window, JList.class, new ArrayList<>()).get(0);
                        for (int i = 0; i < list.getModel().getSize(); i++) {
                            entries.add(list.getModel().getElementAt(i));
                        }
                    }
                }
            });
        }
        assertEquals(List.of("[" + getClass() + "]: Non-Order item in Orders Group"), entries.stream().map(String::valueOf).toList());
    }

    /** Test Injector: an update sent with Send Updates moves the contract's Quote Monitor row. */
    @Test
    void injectorUpdateMovesTheQuoteMonitorRow() throws Exception {
        QuoteTableModel[] row = new QuoteTableModel[1];
        SwingUtilities.invokeAndWait(() -> {
            QuotesMonitorPanel monitor = new QuotesMonitorPanel(new ResourceDescriptor("Quote Monitor_0", "Quote Monitor"), CVSModulesFactory.getInstance());
            row[0] = find(monitor, QuoteMonitorPanel.class, new ArrayList<>()).get(0).getQuoteModel();
            row[0].setContract("ESH27", 0);
        });
        for (int wait = 0; wait < 300 && !row[0].getCellText(0, QuoteField.LAST).startsWith("6125.25"); wait++) {
            Thread.sleep(100);
        }
        ServerUpdatesPanel[] injector = new ServerUpdatesPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            injector[0] = new ServerUpdatesPanel();
            // as the server sends it: ESH27's last at 6130.50 (price code 2: hundredths), 3 lots
            injector[0].textArea.setText("<Q I=\"ESH27\" L=\"613050:3\"/>");
            injector[0].sendButton.doClick();
        });
        for (int wait = 0; wait < 300 && !row[0].getCellText(0, QuoteField.LAST).startsWith("6130.50"); wait++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> injector[0].dispose());
        assertEquals("6130.50", row[0].getCellText(0, QuoteField.LAST).split(" ")[0]);
    }
}
