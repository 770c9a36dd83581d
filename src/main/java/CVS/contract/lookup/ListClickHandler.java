package CVS.contract.lookup;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * A left click toggles the row under the pointer (shift extends in multi-select mode); the popup
 * trigger opens the list's selection menu.
 */
class ListClickHandler extends MouseAdapter {
    final SelectableList owner;

    ListClickHandler(SelectableList owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            this.owner.showContextMenu(e.getX(), e.getY());
            return;
        }
        if (e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        int index = this.owner.locationToIndex(e.getPoint());
        if (index >= 0 && this.owner.getCellBounds(index, index).contains(e.getPoint())) {
            this.owner.selectIndex(index, e.isShiftDown());
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Some platforms raise the popup trigger on release rather than on press.
        if (e.isPopupTrigger()) {
            this.owner.showContextMenu(e.getX(), e.getY());
        }
    }
}
