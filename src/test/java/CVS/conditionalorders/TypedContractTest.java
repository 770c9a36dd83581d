package CVS.conditionalorders;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProgramOnStandIn;
import CVS.charts.settings.ChartSettingsPanel;
import CVS.contract.ContractTextField2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The add dialog of Conditional orders reads its contract at Ok from its instrument selector: a
 * contract typed into the selector's contract field counts without Enter (which would press Ok).
 */
class TypedContractTest {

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
    void typedContractCountsWithoutEnter() throws Exception {
        AtomicReference<ChartSettingsPanel> selector = new AtomicReference<>();
        AtomicReference<JFrame> frame = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            selector.set(new ChartSettingsPanel());
            frame.set(new JFrame("add conditional order"));
            frame.get().add(selector.get());
            frame.get().setBounds(100, 100, 700, 200);
            frame.get().setVisible(true);
        });
        ContractTextField2 field = find(selector.get());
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
        AtomicReference<String> read = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            read.set(field.getText() + " -> " + selector.get().getContractText());
            frame.get().dispose();
        });
        assertEquals("ESH27 -> ESH27", read.get(), "typed text -> the selector's contract");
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
