/*
 * Relays button commands from the confirm panel. Only the "Ok" command marks the owning panel
 * confirmed, and every command then hides the popup.
 */
package CVS.orderentry;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class ConfirmButtonListener implements StringActionListener {
    final OrderConfirmPanel owner;

    ConfirmButtonListener(OrderConfirmPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override // CVS.ComponentsV2.listener.StringActionListener
    public void actionPerformed(String actionCommand) {
        // A null command would throw here before the popup is hidden.
        if (actionCommand.equals("Ok")) {
            this.owner.confirmed = true;
        }
        this.owner.hidePopup();
    }
}
