/*
 * Borderless window that shows a Tooltip near an owner component. setContent sizes the window to
 * the tooltip and schedules a revalidation. showAt places the window clamped to the usable screen
 * area and starts a one-shot timer whose event makes it visible. setPopupAllowed(false) turns
 * setLocation, showAt and setVisible into no-ops.
 */
package CVS.ladder.view;

import CVS.ComponentsV2.display.ScreenHelper;
import CVS.order.tooltip.Tooltip;
import CVS.util.SwingUtils;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JWindow;
import javax.swing.Timer;

public class PopupWindow extends JWindow implements ActionListener {

    private Component owner;

    /** Content. */
    Tooltip content;

    /** The timer which shows/hides this component. */
    private Timer hideTimer;
    private boolean suppressed = false;

    public PopupWindow(Component owner) {
        super(owner.getGraphicsConfiguration());

        this.owner = owner;
        // One-shot timer with zero initial delay, so by default the window appears on the first
        // timer event; setDelay replaces only the initial delay.
        hideTimer = new Timer(1, this);
        hideTimer.setInitialDelay(0);
        hideTimer.setRepeats(false);

        setContentPane(new PopupContentPanel(this));
    }

    public void setContent(Tooltip champ) {
        this.content = champ;
        fitToContent();
    }

    /**
     * Fit this size to the content size.
     */
    public void fitToContent() {
        // The position is kept and the size becomes the content size plus one pixel in each
        // direction; content must be set first.
        setBounds(getBounds().x, getBounds().y,
                content.getBounds().width + 1, content.getBounds().height + 1);
        SwingUtils.invokeNowOrLater(new PopupRevalidateTask(this));
    }

    @Override
    public void setLocation(int x, int y) {
        if(suppressed) {
            return;
        }

        try {
            ScreenHelper sm = ScreenHelper.getInstance();
            GraphicsConfiguration gc = this.getGraphicsConfiguration();
            if(owner != null) {
                gc = owner.getGraphicsConfiguration();
            }

            Rectangle bounds = sm.getUsableBounds(gc);
            final int minX = bounds.x;
            final int minY = bounds.y;
            final int maxX = bounds.x + bounds.width - this.getWidth();
            final int maxY = bounds.y + bounds.height - this.getHeight();

            // Minimum limits are applied before maximum limits. For example, a usable width of
            // 1920 at x 0 and a window 200 pixels wide give maxX 1720, so x 1800 becomes 1720; a
            // window wider than the screen ends at maxX.
            if(x < minX) {
                x = minX; // left cut-out
            }
            if(y < minY) {
                y = minY; // top cut-out
            }
            if(x > maxX) {
                x = maxX; // right cut-out
            }
            if(y > maxY) {
                y = maxY; // bottom cut-out
            }
        } catch(Throwable t) {
        }
        // If the screen lookup throws, the requested coordinates are used unchanged.
        super.setLocation(x, y);
    }

    /**
     * Show this popup at the given location.
     */
    public void showAt(int x, int y) {
        if(suppressed) {
            return;
        }

        setLocation(x, y);
        hideTimer.start();
    }

    public void setDelay(int delay) {
        hideTimer.setInitialDelay(delay);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if(suppressed) {
            // Hide this window.
            setVisible(false);
            return;
        }

        setVisible(true);
    }

    @Override
    public void setVisible(boolean visible) {
        if(suppressed) {
            return;
        }

        super.setVisible(visible);

        // Hiding stops the timer, so a pending show event cannot make the window visible again.
        if(!visible) {
            hideTimer.stop();
        }
    }

    public void setPopupAllowed(boolean popupAllowed) {
        this.suppressed = !popupAllowed;
    }
}
