package CVS.M.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The fill check box's hover tip in the pop-under list (ItemMouseHandler shows it at each box).
 */
class PopunderHoverTipTest {

    @Test
    void theTipGoesBackToABoxShownBefore() throws Exception {
        PopunderHoverTip tip = new PopunderHoverTip();
        try {
            // From the first row's box straight to the second's, and back.
            SwingUtilities.invokeAndWait(() -> {
                tip.show(new Point(100, 50));
                tip.show(new Point(100, 70));
                tip.show(new Point(100, 50));
            });
            // The display may report the move back a moment late: read the window again while waiting.
            Point at = null;
            for (int i = 0; i < 50 && !new Point(120, 50).equals(at); i++) {
                if (i > 0) Thread.sleep(100);
                for (Window w : Window.getWindows()) if (w instanceof CheckFillWindow && w.isVisible()) at = w.getLocation();
            }
            assertEquals(new Point(120, 50), at);
        } finally {
            SwingUtilities.invokeAndWait(tip::release);
        }
    }
}
