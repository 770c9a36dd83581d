package CVS.priceselector;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Starts the pad's repeated scrolling on press and stops it on release or exit.
 */
class ArrowMouseHandler extends MouseListenerAdapter {

    final ArrowPad owner;

    ArrowMouseHandler(final ArrowPad owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void handlePressed(MouseEvent e) {
        this.owner.startScrolling();
    }

    @Override
    public void handleReleased(MouseEvent e) {
        this.owner.stopScrolling();
    }

    @Override
    public void handleExited(MouseEvent e) {
        this.owner.stopScrolling();
    }
}
