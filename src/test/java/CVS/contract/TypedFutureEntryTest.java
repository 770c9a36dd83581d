package CVS.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ComponentsV2.Alignment2;
import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProgramOnStandIn;
import CVS.collections.ObjectListView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A future typed into a contract field and Enter reach the field's listeners as the typed text,
 * which the Quote Monitor's and the Quote Board's cells read: the future's option chains (ES has
 * options on the stand-in) are offered only where asked for, so Enter does not pick a chain.
 */
class TypedFutureEntryTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        // the icons that the window start loads (the field's preloader); the console start has none
        IconLoader.initResources(LayoutVersion.V2021);
        for (int i = 0; i < 300 && IconLoader.loadIcon("Preloader") == null; i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void enterTakesTheTypedFuture() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        AtomicReference<ContractField> owner = new AtomicReference<>();
        AtomicReference<JFrame> frame = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            owner.set(new ContractField("Contract"));
            frame.set(new JFrame("contract entry"));
            frame.get().add(owner.get());
            frame.get().setBounds(100, 100, 400, 120);
            frame.get().setVisible(true);
        });
        ContractTextField2 field = find(owner.get());
        field.addContractListener(new ContractListener() {
            public void submitContracts(ObjectListView contracts) { heard.add("contracts " + contracts); }
            public void setTextSilently(String text) { heard.add("text " + text); }
        });
        Robot robot = new Robot();
        robot.setAutoDelay(30);
        for (int i = 0; i < 200 && !frame.get().isFocused(); i++) {
            Thread.sleep(100);  // the window is shown and takes the keys
        }
        robot.waitForIdle();
        Point at = field.getLocationOnScreen();
        robot.mouseMove(at.x + field.getWidth() / 2, at.y + field.getHeight() / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 0; i < 200 && !field.isFocusOwner(); i++) {
            Thread.sleep(100);
        }
        for (int key : new int[] {KeyEvent.VK_E, KeyEvent.VK_S, KeyEvent.VK_H, KeyEvent.VK_2, KeyEvent.VK_7}) {
            robot.keyPress(key);
            robot.keyRelease(key);
        }
        robot.waitForIdle();
        for (int i = 0; i < 200 && !"ESH27".equals(field.getText()); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(2000);  // the popups' filters run
        robot.keyPress(KeyEvent.VK_ENTER);
        robot.keyRelease(KeyEvent.VK_ENTER);
        for (int i = 0; i < 200 && heard.isEmpty(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1000);  // nothing more is heard
        SwingUtilities.invokeAndWait(() -> frame.get().dispose());
        assertEquals("[text ESH27]", heard.toString());
    }

    @Test
    void destroyReleasesTheField() throws Exception {
        AtomicReference<ContractField> owner = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> owner.set(new ContractField("Contract")));
        ContractTextField2 field = find(owner.get());
        SwingUtilities.invokeAndWait(() -> owner.get().destroy());
        assertFalse(Arrays.asList(field.getCaretListeners()).contains(field));
    }

    @Test
    void searchTextIsMatchedInAnyCase() throws Exception {
        ContractSearch search = new ContractSearch("description", ProductCategory.SEARCH, new JTextField(),
                PopupSelectionMode.SINGLE_SELECTION, Alignment2.LEFT);
        int upper = search.buildItems("F.?E-MINI").size();
        assertTrue(upper > 0);
        assertEquals(upper, search.buildItems("f.?e-mini").size());
    }

    private static ContractTextField2 find(Component c) {
        if (c instanceof ContractTextField2) {
            return (ContractTextField2) c;
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                ContractTextField2 f = find(k);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
