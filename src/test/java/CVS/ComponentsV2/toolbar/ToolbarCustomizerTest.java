package CVS.ComponentsV2.toolbar;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ComponentsV2.ToolsBar;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.ComponentsV2.shortcuts.ListItem;
import CVS.ComponentsV2.shortcuts.ShortcutCategory;
import CVS.ProgramOnStandIn;
import CVS.workspace.MainToolbar;
import CVS.workspace.OrderEntry;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Customize main toolbar, as the main window opens it over its "Main" toolbar once the toolbars'
 * state store is loaded: an item taken off and put back is shown (a second "left" after the item
 * had gone left a hole in the available items, and the item put back was dropped), and one taken
 * off is gone when the dialog opens again.
 */
class ToolbarCustomizerTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        assertTrue(ProgramOnStandIn.login().isSuccess());
        CVS.ToolbarSettings.initialize();
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    private static boolean shown(String key) {
        for (Object action : (Vector<?>) new MainToolbar("Main").getToolbarItems())
            if (((ToolbarAction) action).key.equals(key))
                return true;
        return false;
    }

    /** One Customize main toolbar dialog: "displayed" or "available" clicks New Workspace in that bar, the rest are its buttons. */
    private static void customize(String... steps) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ToolbarCustomizer customizer = new ToolbarCustomizer(new ToolsBar("Main", OrderEntry.getInstance()));
            for (String step : steps) {
                if (step.equals("displayed") || step.equals("available"))
                    select((step.equals("displayed") ? customizer.m_DisplayedBar : customizer.m_AvailableBar).findCategory("default"), "New Workspace");
                else
                    customizer.onCommand(step);
            }
        });
    }

    /** The item clicked in a bar: its category's selection keeper selects it. */
    private static void select(ShortcutCategory items, String key) {
        try {
            Object keeper = ShortcutCategory.class.getMethod("getPopup").invoke(items);
            Method select = keeper.getClass().getMethod("setSelected", ListItem.class);
            select.setAccessible(true);
            select.invoke(keeper, items.findItem(key));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void anItemPutBackIsShownAndOneTakenOffIsGoneWhenTheDialogOpensAgain() throws Exception {
        assertTrue(shown("New Workspace"));
        customize("displayed", "left", "left", "available", "right", "Ok");
        assertTrue(shown("New Workspace"));
        customize("displayed", "left", "Ok");
        assertFalse(shown("New Workspace"));
    }

    @Test
    void anItemTakenOffIsListedInTheAvailableItemsFilteredByItsLabel() throws Exception {
        boolean[] listed = {false};
        SwingUtilities.invokeAndWait(() -> {
            ToolbarCustomizer customizer = new ToolbarCustomizer(new ToolsBar("Main", OrderEntry.getInstance()));
            ShortcutCategory displayed = customizer.m_DisplayedBar.findCategory("default");
            ListItem taken = (ListItem) displayed.getItemsView().get(0);
            customizer.m_AvailableBar.filterChanged(taken.getLabel());
            select(displayed, taken.getKey());
            customizer.onCommand("left");
            ShortcutCategory available = customizer.m_AvailableBar.findCategory("default");
            for (Object item : available.getFilteredView())
                listed[0] |= item == available.findItem(taken.getKey());
            customizer.onCommand("Cancel");
        });
        assertTrue(listed[0]);
    }
}
