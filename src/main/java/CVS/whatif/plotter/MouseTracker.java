/*
 * Passes canvas mouse events to a CrosshairController: entering and moving update the crosshair,
 * leaving clears it, and drags, clicks, presses and releases do nothing.
 */
package CVS.whatif.plotter;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Objects;

class MouseTracker implements MouseListener, MouseMotionListener {
    final CrosshairController owner;

    MouseTracker(CrosshairController theOwner) {
        Objects.requireNonNull(theOwner);
        this.owner = theOwner;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        //NOP
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // If another listener has already consumed the event, any crosshair shown is cleared
        // instead of moved; consuming the event here makes listeners that check isConsumed later
        // do the same.
        if (e.isConsumed()) {
            if (owner.hasCursor()) {
                owner.clearCursor();
            }
            return;
        }
        e.consume();
        owner.updateCursor(e.getX(), e.getY());
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        //NOP
    }

    @Override
    public void mousePressed(MouseEvent e) {
        //NOP
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        //NOP
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        owner.updateCursor(e.getX(), e.getY());
    }

    @Override
    public void mouseExited(MouseEvent e) {
        owner.clearCursor();
    }
}
