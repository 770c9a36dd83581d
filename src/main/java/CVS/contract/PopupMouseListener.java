/*
 * A mouse listener on the popup's list. It keeps a row selected on press-release, selects on a
 * single click, moves with the wheel and records whether the pointer is inside for the Mac focus
 * handling.
 */
package CVS.contract;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Objects;

class PopupMouseListener extends MouseListenerAdapter {
    final ValuePopup owner;

    PopupMouseListener(ValuePopup owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void handleReleased(MouseEvent e) {
        // Wraps an out-of-range selection: with nothing selected (-1) in 5 rows it picks row 4,
        // and an index past the end picks row 0.
        if (e.getClickCount() == 1) {
            int idx = this.owner.list.getSelectedIndex();
            if (idx < 0) {
                idx = this.owner.model.getSize() - 1;
            } else if (idx >= this.owner.model.getSize()) {
                idx = 0;
            }
            this.owner.list.setSelectedIndex(idx);
            this.owner.list.ensureIndexIsVisible(idx);
        }
    }

    @Override
    public void handleClicked(MouseEvent e) {
        // The hide is only requested here, so the row is still selected when
        // PopupActionHandler.stop reads it.
        if (e.getClickCount() == 1) {
            this.owner.scheduleHide();
            this.owner.notifySelected();
        }
    }

    @Override
    public void handleWheel(MouseWheelEvent e) {
        // Moves by the wheel rotation and clamps: row 2 plus 3 notches in 4 rows gives 5, which is
        // clamped to 3.
        int idx = this.owner.list.getSelectedIndex() + e.getWheelRotation();
        if (idx < 0) {
            idx = 0;
        } else if (idx >= this.owner.model.getSize()) {
            idx = this.owner.model.getSize() - 1;
        }
        this.owner.list.setSelectedIndex(idx);
        this.owner.list.ensureIndexIsVisible(idx);
    }

    @Override
    public void handleEntered(MouseEvent e) {
        this.owner.mouseInside = true;
    }

    @Override
    public void handleExited(MouseEvent e) {
        this.owner.mouseInside = false;
    }
}
