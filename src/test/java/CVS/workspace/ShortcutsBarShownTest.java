package CVS.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contentpanes.CVSModulesFactory;
import CVS.orderentry.OrderEntryAPI;

import java.awt.Component;
import java.lang.reflect.Field;
import java.nio.file.Path;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window of a new login: its shortcuts bar, expanded, lists its shortcuts (again after the settings are
 * loaded anew) and View's items of the shown bars are ticked.
 */
class ShortcutsBarShownTest {

    @TempDir
    static Path workingFolder;

    static WorkspacesFrame frame;

    @BeforeAll
    static void openMainWindow() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        assertTrue(ProgramOnStandIn.login().isSuccess());
        OrderEntryAPI.createInstance();  // as CVSApplication.onLoggedIn does
        SwingUtilities.invokeAndWait(() -> frame = new WorkspacesFrame(text -> { }, CVSModulesFactory.getInstance()));
        frame.open(true);
        for (int i = 0; i < 120 && !frame.isVisible(); i++) {
            Thread.sleep(500);
        }
        assertTrue(frame.isVisible(), "main window not shown");
    }

    @AfterAll
    static void stop() throws Exception {
        SwingUtilities.invokeAndWait(frame::dispose);
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void theExpandedBarListsTheShortcutsOfItsCategory() throws Exception {
        Field side = WorkspacesFrame.class.getDeclaredField("sidePanel");
        side.setAccessible(true);
        ShortcutBar bar = (ShortcutBar) side.get(frame);
        assertEquals("Expanded", bar.getSettings().getProperty("Bar Type").getValue());
        assertTrue(bar.findCategory(bar.getSelectedCategoryName()).getFilteredView().size() > 0, "no shortcut shown");
    }

    @Test
    void theShortcutsBarItemIsTickedWhileTheBarIsExpanded() throws Exception {
        JMenuItem item = null;
        for (Component menu : frame.getJMenuBar().getComponents()) {
            for (Component c : ((JMenu) menu).getMenuComponents()) {
                if ("Shortcuts Bar".equals(c.getName())) {
                    item = (JMenuItem) c;
                }
            }
        }
        assertTrue(item.isSelected(), "Shortcuts Bar not ticked");
    }

    @Test
    void theBarListsItsShortcutsAgainAfterTheSettingsAreLoadedAnew() throws Exception {
        frame.reloadWorkspaces();  // as Load Backup Settings and Import Settings end, from their worker thread
        SwingUtilities.invokeAndWait(() -> { });
        Field side = WorkspacesFrame.class.getDeclaredField("sidePanel");
        side.setAccessible(true);
        ShortcutBar bar = (ShortcutBar) side.get(frame);
        assertNotNull(bar.findCategory(bar.getSelectedCategoryName()), "no category shown");
        assertTrue(bar.findCategory(bar.getSelectedCategoryName()).getFilteredView().size() > 0, "no shortcut shown");
    }

    @Test
    void theOtherBarsItemsAreTickedWhileTheirBarsShow() throws Exception {
        int ticked = 0;
        for (Component menu : frame.getJMenuBar().getComponents()) {
            for (Component c : ((JMenu) menu).getMenuComponents()) {
                if (c.getName() != null && c.getName().matches("Main Toolbar|Quick Entry Bar|Status Bar")) {
                    assertTrue(((JMenuItem) c).isSelected(), c.getName() + " not ticked");
                    ticked++;
                }
            }
        }
        assertEquals(3, ticked);
    }
}
