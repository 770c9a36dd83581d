/*
 * A focus listener on the popup's list. Gaining focus restores the row saved in selectedIndex.
 * Losing focus clears that row and schedules a hide, except while removeItem is running; the
 * removing flag that removeItem sets is then reset here.
 */
package CVS.contract;

import CVS.ComponentsV2.listener.FocusListenerAdapter;

import java.awt.event.FocusEvent;
import java.util.Objects;

class PopupFocusListener extends FocusListenerAdapter {
    final ValuePopup owner;

    PopupFocusListener(ValuePopup owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void handleFocusGained(FocusEvent e) {
        this.owner.list.setSelectedIndex(this.owner.selectedIndex);
    }

    @Override
    public void handleFocusLost(FocusEvent e) {
        this.owner.selectedIndex = -1;
        if (!this.owner.removing) {
            this.owner.scheduleHide();
        }
        this.owner.removing = false;
    }
}
