package CVS.priceselector;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Forwards mouse events to its button. A click notifies the button's listeners, and entering or
 * leaving turns the hover highlight on or off with a repaint.
 */
class PadButtonMouseHandler extends MouseListenerAdapter {

    final PadButton owner;

    /**
     * Create a new mouse handler
     */
    PadButtonMouseHandler(final PadButton owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    /**
     * Handle a mouse click
     */
    @Override
    public void handleClicked(MouseEvent e) {
        this.owner.fireClicked();
    }

    /**
     * The mouse has entered the button
     */
    @Override
    public void handleEntered(MouseEvent e) {
        this.owner.highlight();
    }

    /**
     * The mouse has exited the button
     */
    @Override
    public void handleExited(MouseEvent e) {
        this.owner.unhighlight();
    }
}
