package CVS.quotes.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contentpanes.CVSModulesFactory;
import CVS.workspace.ResourceDescriptor;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Quote Monitor's tab shortcuts (Alt+PageDown, Alt+PageUp, Alt+1..0) select tabs and keep them all. */
class TabShortcutsTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        assertTrue(ProgramOnStandIn.login().isSuccess());
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void theShortcutsSelectTheNextPreviousAndNumberedTab() throws Exception {
        int[][] seen = new int[5][];
        SwingUtilities.invokeAndWait(() -> {
            QuotesMonitorPanel monitor = new QuotesMonitorPanel(new ResourceDescriptor("Quote Monitor_0", "Quote Monitor"),
                    CVSModulesFactory.getInstance());
            QuoteTablePanel view = monitor.getContentPanel();
            view.createTab();
            view.createTab();
            String[] commands = {"Go to tab 1", "Go to next tab", "Go to previous tab", "Go to previous tab", "Go to tab 7"};
            for (int i = 0; i < commands.length; i++) {
                monitor.handleCommand(commands[i]);
                seen[i] = new int[] {view.tabs.getTabCount(), view.tabs.getSelectedIndex()};
            }
        });
        int[][] expected = {{3, 0}, {3, 1}, {3, 0}, {3, 2}, {3, 2}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0] + " tabs, tab " + expected[i][1], seen[i][0] + " tabs, tab " + seen[i][1], "command " + i);
        }
    }
}
