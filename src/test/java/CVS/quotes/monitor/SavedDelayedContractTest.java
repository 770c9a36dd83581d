package CVS.quotes.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.contentpanes.CVSModulesFactory;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.UndoManager;
import CVS.xml.XmlNode;

import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A delayed contract typed in a Quote Monitor, shown with its delay mark, is saved and loaded again with its quote.
 * A full page given its 25 rows, as a load without tabs does, leaves undo recording on.
 * So does a click in selection mode with row drag and drop turned off.
 */
class SavedDelayedContractTest {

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

    private static QuoteMonitorPanel page() throws Exception {
        QuoteMonitorPanel[] page = new QuoteMonitorPanel[1];
        SwingUtilities.invokeAndWait(() -> page[0] = new QuotesMonitorPanel(new ResourceDescriptor("Quote Monitor_0", "Quote Monitor"),
                CVSModulesFactory.getInstance()).getContentPanel().tabs.currentPage());
        return page[0];
    }

    @Test
    void theSavedRowComesBackQuoting() throws Exception {
        QuoteMonitorPanel typed = page();
        SwingUtilities.invokeAndWait(() -> typed.getQuoteModel().setContract("GCG27", 0));
        for (int i = 0; i < 300 && !"GCG27 (D15)".equals(typed.getQuoteModel().getCellText(0, QuoteField.CONTRACT)); i++) {
            Thread.sleep(100);
        }
        assertEquals("GCG27 (D15)", typed.getQuoteModel().getCellText(0, QuoteField.CONTRACT));
        XmlNode tab = typed.saveTab("Tab 1");
        QuoteMonitorPanel loaded = page();
        SwingUtilities.invokeAndWait(() -> loaded.loadTab(tab, false));
        assertNotNull(loaded.getQuoteModel().getQuote(0), "GCG27's quote");
        assertEquals("GCG27", loaded.getQuoteModel().getQuote(0).getUnderlying().getName());
    }

    @Test
    void aFullPageGivenRowsLeavesUndoRecordingOn() throws Exception {
        QuoteMonitorPanel full = page();
        SwingUtilities.invokeAndWait(() -> {
            while (full.getQuoteModel().insertRow(-1)) {
            }
            full.refreshRows(25);
        });
        // isBlocked() is true while no block is active
        assertTrue(UndoManager.getInstance().isBlocked());
    }

    @Test
    void aClickInSelectionModeLeavesUndoRecordingOn() throws Exception {
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), 0x4000000000000001L);  // the Selection mode button's grant
        SwingUtilities.invokeAndWait(() -> {
            QuotesMonitorPanel monitor = new QuotesMonitorPanel(new ResourceDescriptor("Quote Monitor_2", "Quote Monitor"),
                    CVSModulesFactory.getInstance());
            QuoteTable table = monitor.getContentPanel().tabs.currentPage().quoteTable;
            table.getSettings().getProperties().getProperty("Disable_rows_drag_and_drop").setValue(Boolean.TRUE);
            monitor.handleCommand("Selection mode");
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), 0, 10, 5, 1, false, MouseEvent.BUTTON1));
            }
        });
        assertTrue(UndoManager.getInstance().isBlocked());
    }
}
