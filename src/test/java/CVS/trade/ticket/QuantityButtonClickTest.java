package CVS.trade.ticket;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.CVSApplication;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Trade Ticket's quantity buttons: a left click on +5 reaches QuantityButton.onClick through
 * ComponentButton's mouse handler, and the pane reports the new size.
 */
class QuantityButtonClickTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void inAWorkingFolder() throws Exception {  // the settings the panes write, as -workingFolder puts them
        Field folder = CVSApplication.class.getDeclaredField("workingFolder");
        folder.setAccessible(true);
        folder.set(null, workingFolder + File.separator);
    }

    @Test
    void plusFiveAddsFive() throws Exception {
        AtomicInteger size = new AtomicInteger();
        SwingUtilities.invokeAndWait(() -> {
            QuantityPane pane = new QuantityPane(size::set, null);
            Component plusFive = ((java.awt.Container) pane.getComponent(2)).getComponent(1);
            plusFive = ((java.awt.Container) plusFive).getComponent(2);
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                plusFive.dispatchEvent(new MouseEvent(plusFive, id, 0L, 0, 3, 3, 1, false, MouseEvent.BUTTON1));
            }
            assertEquals(5, pane.getQuantity());
        });
        assertEquals(5, size.get());
    }
}
