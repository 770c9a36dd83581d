package CVS.ComponentsV2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A modal popup, shown as the program's callers show theirs (showDialog(owner, true), then read its
 * answer): the call waits until the popup is closed, and the popup's field takes the keys typed
 * into it; a non-modal one takes keys as well. Needs a display (mvn verify runs under xvfb-run).
 */
class PopupContentModalTest {

    @Test
    void modalPopupWaitsForItsAnswerAndItsFieldTakesKeys() throws Exception {
        JTextField field = new JTextField(12);
        AtomicReference<PopupContent> popup = new AtomicReference<>();
        AtomicReference<JFrame> owner = new AtomicReference<>();
        AtomicBoolean returned = new AtomicBoolean();
        AtomicReference<String> answer = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame("owner");
            frame.setBounds(100, 100, 600, 400);
            frame.setVisible(true);
            owner.set(frame);
            PopupContent content = new PopupContent();
            content.add(field);
            popup.set(content);
        });
        SwingUtilities.invokeLater(() -> {
            popup.get().showDialog(owner.get(), true);
            answer.set(field.getText());
            returned.set(true);
        });
        for (int i = 0; i < 100 && !field.isShowing(); i++) {
            Thread.sleep(100);
        }
        assertTrue(field.isShowing(), "the popup shows");
        Thread.sleep(500);
        assertFalse(returned.get(), "the modal call waits while the popup is open");

        typeInto(field);
        assertFalse(returned.get(), "typing does not end the modal call");

        SwingUtilities.invokeAndWait(() -> popup.get().requestClose());
        for (int i = 0; i < 100 && !returned.get(); i++) {
            Thread.sleep(100);
        }
        assertTrue(returned.get(), "the modal call returns once the popup is closed");
        assertEquals("esh2", answer.get(), "the caller reads what was typed into the popup");
        SwingUtilities.invokeAndWait(() -> {
            popup.get().release();
            owner.get().dispose();
        });
    }

    /**
     * A modal popup with no owner (a frame of its own, whose events the modal call pumps itself):
     * an event that fails while it is open does not end the caller's wait.
     */
    @Test
    void modalCallWaitsPastAFailingEvent() throws Exception {
        AtomicReference<PopupContent> popup = new AtomicReference<>();
        AtomicBoolean returned = new AtomicBoolean();
        SwingUtilities.invokeAndWait(() -> {
            popup.set(new PopupContent());
            popup.get().add(new JTextField(12));
        });
        SwingUtilities.invokeLater(() -> {
            popup.get().showPopup(null, "popup", true, false);
            returned.set(true);
        });
        for (int i = 0; i < 100 && !popup.get().isShowing(); i++) {
            Thread.sleep(100);
        }
        assertTrue(popup.get().isShowing(), "the popup shows");
        SwingUtilities.invokeLater(() -> {
            throw new IllegalStateException("a failing event");
        });
        Thread.sleep(1000);
        assertFalse(returned.get(), "the modal call still waits while the popup is open");
        SwingUtilities.invokeAndWait(() -> popup.get().requestClose());
        for (int i = 0; i < 100 && !returned.get(); i++) {
            Thread.sleep(100);
        }
        assertTrue(returned.get(), "the modal call returns once the popup is closed");
        SwingUtilities.invokeAndWait(() -> popup.get().release());
    }

    /** A non-modal popup (a window of its own, owned by its component's window) takes keys too. */
    @Test
    void nonModalPopupFieldTakesKeys() throws Exception {
        JTextField field = new JTextField(12);
        AtomicReference<PopupContent> popup = new AtomicReference<>();
        AtomicReference<JFrame> owner = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame("owner");
            frame.setBounds(100, 100, 600, 400);
            frame.setVisible(true);
            owner.set(frame);
            popup.set(new PopupContent());
            popup.get().add(field);
            popup.get().showDialog(frame, false);
        });
        for (int i = 0; i < 100 && !field.isShowing(); i++) {
            Thread.sleep(100);
        }
        typeInto(field);
        assertEquals("esh2", field.getText(), "the popup's field took the typed keys");
        SwingUtilities.invokeAndWait(() -> {
            popup.get().release();
            owner.get().dispose();
        });
    }

    /** Clicks into the field and types "esh2" with real key presses. */
    private static void typeInto(JTextField field) throws Exception {
        Robot robot = new Robot();
        robot.setAutoDelay(30);
        Point at = field.getLocationOnScreen();
        robot.mouseMove(at.x + field.getWidth() / 2, at.y + field.getHeight() / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 0; i < 100 && !field.isFocusOwner(); i++) {  // the click's focus comes on the window system's time
            Thread.sleep(100);
        }
        for (int key : new int[] {KeyEvent.VK_E, KeyEvent.VK_S, KeyEvent.VK_H, KeyEvent.VK_2}) {
            robot.keyPress(key);
            robot.keyRelease(key);
        }
        robot.waitForIdle();
        for (int i = 0; i < 100 && !field.getText().equals("esh2"); i++) {  // as do the keys
            Thread.sleep(100);
        }
    }
}
