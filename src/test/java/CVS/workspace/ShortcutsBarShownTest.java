package CVS.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ComponentsV2.toolbar.ToolBarButton;
import CVS.ProgramOnStandIn;
import CVS.contentpanes.CVSModulesFactory;
import CVS.orderentry.OrderEntryAPI;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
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
 * loaded anew), View's items of the shown bars are ticked, and a main toolbar button under the mouse is raised.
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

    @Test
    void aMainToolbarButtonUnderTheMouseShowsItsRaisedBorder() throws Exception {
        ToolBarButton[] button = new ToolBarButton[1];
        SwingUtilities.invokeAndWait(() -> {
            button[0] = findButton(frame.getContentPane());
            button[0].dispatchEvent(new MouseEvent(button[0], MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, 2, 2, 0, false));
            button[0].paint(new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB).createGraphics());
        });
        assertTrue(button[0].getBorder().getBorderInsets(button[0]).top > 0, button[0].getName() + " shows no border");
    }

    static ToolBarButton findButton(Container parent) {
        for (Component c : parent.getComponents()) {
            if (c instanceof ToolBarButton && c.isShowing() && c.isEnabled()) return (ToolBarButton) c;
            ToolBarButton found = c instanceof Container ? findButton((Container) c) : null;
            if (found != null) return found;
        }
        return null;
    }
}
