package CVS.quotes.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.CVSApplication;
import CVS.ProgramOnStandIn;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntryAPI;
import CVS.workspace.ResourceDescriptor;

import java.awt.Component;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A Quote Monitor's right-click menu under the main window: its tab items titled, in the New / Rename / Delete submenus. */
class MonitorPopupMenuTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void openMainWindow() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        assertTrue(ProgramOnStandIn.login().isSuccess());
        OrderEntryAPI.createInstance();  // as CVSApplication.onLoggedIn does
        Method show = CVSApplication.class.getDeclaredMethod("showWorkspacesFrame", boolean.class);
        show.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {
            try {
                show.invoke(CVSApplication.getInstance(), true);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @AfterAll
    static void stop() throws Exception {
        SwingUtilities.invokeAndWait(CVSApplication.getInstance().getWorkspacesFrame()::dispose);
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void theTabItemsAreTitledInTheNewRenameAndDeleteMenus() throws Exception {
        Map<String, String> seen = new HashMap<>();
        SwingUtilities.invokeAndWait(() -> {
            QuotesMonitorPanel monitor = new QuotesMonitorPanel(new ResourceDescriptor("Quote Monitor_0", "Quote Monitor"),
                    CVSModulesFactory.getInstance());
            for (Component c : monitor.getPopupMenu().getComponents()) {
                if (c instanceof JMenu) {
                    for (Component item : ((JMenu) c).getMenuComponents()) {
                        seen.put(item.getName(), ((JMenu) c).getText() + " > " + ((JMenuItem) item).getText());
                    }
                }
            }
        });
        String[][] expected = {{"Add Tab", "menu_new", "New tab"}, {"Rename Tab", "menu_rename", "Rename tab"},
                {"Remove Tab", "menu_delete", "Delete tab"}};
        for (String[] e : expected) {
            assertEquals(Messages.getMessage("MenuItems", e[1]) + " > " + Messages.getMessage("QuotesMonitor", e[2]), seen.get(e[0]), e[0]);
        }
    }
}
