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
            // From the first row's box to the second's, and back, as the pointer moves: each show is
            // waited for, as the display reports a move a moment late.
            assertEquals(new Point(120, 50), showAt(tip, 50));
            assertEquals(new Point(120, 70), showAt(tip, 70));
            assertEquals(new Point(120, 50), showAt(tip, 50));
        } finally {
            SwingUtilities.invokeAndWait(tip::release);
        }
    }

    private static Point showAt(PopunderHoverTip tip, int y) throws Exception {
        SwingUtilities.invokeAndWait(() -> tip.show(new Point(100, y)));
        Point at = null;
        for (int i = 0; i < 50 && (at == null || at.y != y); i++) {
            if (i > 0) Thread.sleep(100);
            for (Window w : Window.getWindows()) if (w instanceof CheckFillWindow && w.isVisible()) at = w.getLocation();
        }
        return at;
    }
}
