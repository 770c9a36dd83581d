package CVS.M.pages;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.Objects;

/**
 * Hides the tracker whenever the main window changes state, moves,
 * resizes, shows or hides.
 */
class VisibilityListener implements ComponentListener, WindowStateListener {
    /**
     * Every event only hides the tracker. Any move, resize or state change of the frame would
     * leave it anchored at stale screen bounds.
     */
    final QuantityLabel owner;

    VisibilityListener(QuantityLabel owner) {
        Objects.requireNonNull(owner);

        this.owner = owner;

    }

    /*
     * The window state changed on the main frame
     */
    @Override
    public void windowStateChanged(WindowEvent e) {
        // Minimizing, maximizing or restoring the frame also hides the tracker.
        owner.tracker.hideWindow();
    }

    /*
     * The main workspace frame changed its size
     */
    @Override
    public void componentResized(ComponentEvent e) {
        owner.tracker.hideWindow();
    }

    /*
     * The main workspace frame changed its X/Y
     */
    @Override
    public void componentMoved(ComponentEvent e) {
        owner.tracker.hideWindow();
    }

    /*
     * The main workspace frame showed itself
     */
    @Override
    public void componentShown(ComponentEvent e) {
        owner.tracker.hideWindow();
    }

    /*
     * The main workspace frame hid itself
     */
    @Override
    public void componentHidden(ComponentEvent e) {
        owner.tracker.hideWindow();
    }
}
