package CVS.ui.options;

import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProgramOnStandIn;
import CVS.contentpanes.CVSModulesFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.workspace.ResourceDescriptor;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Field;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The futures row of the Options pane (as createFrame builds it past the grant) is a contract
 * table that its contract is dragged from: Ctrl (multi-select) then Escape leaves it draggable.
 */
class FuturesRowDragTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        OrderEntryAPI.createInstance();
        IconLoader.initResources(LayoutVersion.V2021);
        for (int i = 0; i < 300 && IconLoader.loadIcon("Preloader") == null; i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void ctrlThenEscapeLeavesTheFutureDraggable() throws Exception {
        FuturesTable[] table = new FuturesTable[1];
        boolean[] draggable = new boolean[2];
        SwingUtilities.invokeAndWait(() -> {
            OptionsPanel panel = new OptionsPanel(new ResourceDescriptor("Options_0", "Options"), CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(panel);
            window.setSize(1100, 600);
            window.setVisible(true);
            try {
                Field futures = OptionsContentPane.class.getDeclaredField("table");
                futures.setAccessible(true);
                table[0] = (FuturesTable) futures.get(panel.getContentPane());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            draggable[0] = table[0].getDragEnabled();
            // typed to the table: Ctrl enters the multi-select mode, Escape leaves it
            for (int code : new int[] {KeyEvent.VK_CONTROL, KeyEvent.VK_ESCAPE}) {
                KeyEvent key = new KeyEvent(table[0], KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code,
                        KeyEvent.CHAR_UNDEFINED);
                for (KeyListener l : table[0].getKeyListeners()) {
                    l.keyPressed(key);
                }
            }
            draggable[1] = table[0].getDragEnabled();
            window.dispose();
        });
        assertTrue(draggable[0], "draggable as built");
        assertTrue(draggable[1], "draggable after Ctrl, Escape");
    }
}
