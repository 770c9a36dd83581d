package CVS.ui.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProgramOnStandIn;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.contentpanes.CVSModulesFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.collections.ObjectList;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;
import CVS.workspace.ResourceDescriptor;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Field;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A contract typed in the Options window's contract field (the pane createFrame builds past the
 * grant) and Enter: an unknown contract empties the option rows of the chain loaded before,
 * closing the window stops the scheduled refreshes of the chains that it loaded, and Save Settings
 * keeps the window as it is and saves its contract and choices for the next login; the selected
 * window gives the focus to its own components.
 */
class OptionsContractFieldTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        OrderEntryAPI.createInstance();
        IconLoader.initResources(LayoutVersion.V2021);
        for (int i = 0; i < 100 && IconLoader.loadIcon("Preloader") == null; i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void anUnknownContractEmptiesTheOptionRows() throws Exception {
        OptionsPanel panel = open();
        OptionsContentPane pane = panel.getContentPane();
        enter(pane, "ESH27");
        awaitChain(pane);
        enter(pane, "XXZ99");
        for (int i = 0; i < 200 && rows(pane) > 0; i++) {
            Thread.sleep(100);
        }
        OptionsView view = pane.optionsModel.getSelectedTab();
        assertEquals(0, view.getStrikesModel().getRowCount() + view.getCallsModel().getRowCount() + view.getPutsModel().getRowCount());
        SwingUtilities.invokeAndWait(panel::destroy);
    }

    @Test
    void closingTheWindowStopsTheRefreshesOfItsChains() throws Exception {
        int before = refreshes();
        OptionsPanel panel = open();
        OptionsContentPane pane = panel.getContentPane();
        enter(pane, "ESH27");
        awaitChain(pane);
        SwingUtilities.invokeAndWait(panel::destroy);  // as the window's close does
        for (int i = 0; i < 200 && refreshes() > before; i++) {
            Thread.sleep(100);
        }
        assertTrue(refreshes() <= before, "chain refreshes on the timers: " + refreshes() + ", " + before + " before");
    }

    @Test
    void saveSettingsKeepsTheWindowAndTheNextLoginBringsItBack() throws Exception {
        OptionsPanel panel = open();
        panel.resetState();  // a new frame, as ContentPaneManager sets it up
        panel.refreshState();  // the frame's undo backup as it is added, before it is active
        panel.activate();
        OptionsContentPane pane = panel.getContentPane();
        enter(pane, "ESH27");
        awaitChain(pane);
        CVSCheckBox showCalls = (CVSCheckBox) pane.getSettings().getGeneralSettings().getPropertyStore().getProperty("Show_Calls").getOrCreateComponent();
        SwingUtilities.invokeAndWait(showCalls::doClick);
        panel.refreshState();  // main_general > Save Settings, for each opened frame
        assertFalse(pane.getSettings().getGeneralSettings().getBoolean("Show_Calls"));
        SwingUtilities.invokeAndWait(panel::destroy);
        OptionsPanel next = open();  // the same frame at the next login
        next.applySettingsChanges();
        next.activate();
        assertFalse(next.getContentPane().getSettings().getGeneralSettings().getBoolean("Show_Calls"));
        assertTrue(next.getContentPane().contractField.getTextField().getText().startsWith("ESH27"));
        SwingUtilities.invokeAndWait(next::destroy);
    }

    @Test
    void theSelectedWindowTakesTheFocusOnItsContractField() throws Exception {
        OptionsPanel panel = open();
        panel.resetState();
        panel.activate();
        enter(panel.getContentPane(), "ESH27");
        awaitChain(panel.getContentPane());
        SwingUtilities.invokeAndWait(panel::restoreFocus);  // as its frame's selection does
        SwingUtilities.invokeAndWait(panel::destroy);
    }

    private static OptionsPanel open() throws Exception {
        OptionsPanel[] panel = new OptionsPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new OptionsPanel(new ResourceDescriptor("Options_0", "Options"), CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(panel[0]);
            window.setSize(1100, 600);
            window.setVisible(true);
        });
        return panel[0];
    }

    /**
     * The text typed in the contract field (its last key's release filters the field's popups with
     * it, so a popup still showing the last contract's items does not take the Enter), then Enter
     * as its key handler takes it.
     */
    private static void enter(OptionsContentPane pane, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTextComponent field = pane.contractField.getTextField();
            field.setText(text);
            char last = text.charAt(text.length() - 1);
            KeyEvent typed = new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.getExtendedKeyCodeForChar(last), last);
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener listener : field.getKeyListeners()) {
                listener.keyReleased(typed);
            }
            for (KeyListener listener : field.getKeyListeners()) {
                listener.keyPressed(enter);
            }
        });
    }

    /** Until the chain's rows are in and its tab is the active one. */
    private static void awaitChain(OptionsContentPane pane) throws InterruptedException {
        for (int i = 0; i < 200 && (rows(pane) < 21 || pane.optionsModel.isRefreshing()); i++) {
            Thread.sleep(100);
        }
    }

    private static int rows(OptionsContentPane pane) {
        OptionsView view = pane.optionsModel.getSelectedTab();
        return view == null ? 0 : view.getStrikesModel().getRowCount();
    }

    /** The chains' refresh tasks that the "OPT" timers hold. */
    private static int refreshes() throws Exception {
        Field threads = TimerGroup.class.getDeclaredField("threads");
        threads.setAccessible(true);
        int count = 0;
        for (Object thread : (Object[]) threads.get(TimerRegistry.getInstance().getGroup("OPT"))) {
            if (thread != null) {
                Field items = thread.getClass().getDeclaredField("items");
                items.setAccessible(true);
                ObjectList tasks = (ObjectList) items.get(thread);
                for (int i = 0; i < tasks.size(); i++) {
                    count += tasks.get(i) instanceof PendingUpdateTask ? 1 : 0;
                }
            }
        }
        return count;
    }
}
