/*
 * A focus listener on the history button. Gaining focus while the popup shows reselects the first
 * row. Losing focus schedules a hide while the popup shows. On a Mac the hide is skipped while the
 * mouse is inside the popup; on other systems it is skipped when focus moved to the popup's list.
 */
package CVS.contract;

import CVS.ComponentsV2.listener.FocusListenerAdapter;
import CVS.OperatingSystem;

import java.awt.event.FocusEvent;
import java.util.Objects;

class PopupFocusHandler2 extends FocusListenerAdapter {
    final HistoryPanel owner;

    PopupFocusHandler2(HistoryPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void handleFocusGained(FocusEvent e) {
        if (this.owner.popup.isShowing()) {
            this.owner.popup.setSelectedIndex(0);
        }
    }

    @Override
    public void handleFocusLost(FocusEvent e) {
        if (OperatingSystem.detect() == OperatingSystem.MAC) {
            if (this.owner.popup.isShowing() && !this.owner.popup.isMouseInside()) {
                this.owner.popup.scheduleHide();
            }
        } else if (e.getOppositeComponent() != this.owner.popup.getComponent() && this.owner.popup.isShowing()) {
            this.owner.popup.scheduleHide();
        }
    }
}
