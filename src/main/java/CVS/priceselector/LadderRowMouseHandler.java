package CVS.priceselector;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * A click on a ladder row selects its price; entering or leaving it turns the hover colour on or
 * off.
 */
class LadderRowMouseHandler extends MouseListenerAdapter {

    final LadderRow owner;

    LadderRowMouseHandler(final LadderRow owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void handleClicked(MouseEvent e) {
        this.owner.fireSelected();
    }

    @Override
    public void handleEntered(MouseEvent e) {
        this.owner.setHovered(true);
    }

    @Override
    public void handleExited(MouseEvent e) {
        this.owner.setHovered(false);
    }
}
