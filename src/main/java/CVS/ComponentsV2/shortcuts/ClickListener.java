package CVS.ComponentsV2.shortcuts;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Presses, releases and exits of the pointer on an ItemListView.
 */
class ClickListener extends MouseAdapter {
    final ItemListView owner;

    ClickListener(ItemListView owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        owner.handlePress(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        owner.handleRelease(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        owner.handleExit(e);
    }
}
