/*
 * A mouse listener on the history button. A release while the popup is hidden and the history
 * holds at least one contract asks the scheduler to show it.
 */
package CVS.contract;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class PopupMouseHandler extends MouseAdapter {
    final HistoryPanel owner;

    PopupMouseHandler(HistoryPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!this.owner.popup.isShowing() && this.owner.history.size() > 0) {
            this.owner.popup.scheduleShow();
        }
    }
}
