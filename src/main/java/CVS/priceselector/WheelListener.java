package CVS.priceselector;

import CVS.ComponentsV2.listener.MouseOverListener;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Objects;

/**
 * Scrolls the selector's ladder with the mouse wheel and tells the selector listeners when the
 * pointer enters or leaves the selector.
 */
class WheelListener implements MouseWheelListener, MouseOverListener {

    final PriceSelectorPanel owner;

    WheelListener(PriceSelectorPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        this.owner.onWheelRotated(e.getWheelRotation());
    }

    @Override
    public void onEntered() {
        this.owner.fireMouseEntered();
    }

    @Override
    public void onExited() {
        this.owner.fireMouseExited();
    }
}
