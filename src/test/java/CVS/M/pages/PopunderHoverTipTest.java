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
            Window shown = null;
            for (Window w : Window.getWindows()) if (w instanceof CheckFillWindow && w.isVisible()) shown = w;
            assertEquals(new Point(120, 50), shown.getLocation());
        } finally {
            SwingUtilities.invokeAndWait(tip::release);
        }
    }
}
