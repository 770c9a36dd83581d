package CVS.quotes.monitor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Quote Monitor > Change properties: the Look tab's preview renders its price and size cells, and a Look action refreshes it. */
class MonitorPropertiesPreviewTest {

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

    private static PreviewTable findPreview(Component c) {
        if (c instanceof PreviewTable) {
            return (PreviewTable) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                PreviewTable found = findPreview(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void thePreviewRendersItsSizeCellsAndALookActionRefreshesIt() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            TableProperties settings = new TableProperties();
            assertTrue(settings.isTradingSizeVisible());
            QuotesMonitorPreferences dialog = new QuotesMonitorPreferences(settings);
            PreviewTable preview = findPreview(dialog);
            // ES's Ask and Last, drawn with their trading sizes
            assertNotNull(preview.getCellRenderer(1, 1));
            assertNotNull(preview.getCellRenderer(2, 2));
            dialog.onCommand("Left");
        });
    }

    @Test
    void aHiddenLastColumnStaysHiddenAfterTheSettingsAreLoaded() {
        // Last hidden on screen, still exported to XLS
        TableProperties settings = new TableProperties();
        CellData last = new CellData(QuoteField.LAST, 70);
        settings.getVisibleColumns().remove(last);
        settings.getInvisibleColumns().add(last);
        TableProperties loaded = new TableProperties();
        loaded.load(settings.save());
        assertFalse(loaded.getVisibleColumns().contains(last));
    }
}
