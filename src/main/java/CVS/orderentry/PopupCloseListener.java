/*
 * Listens to the combo box's popup: a cancelled popup calls restoreSelection on the owner's
 * popupHelper, and any popup closing calls endSuppression.
 */
package CVS.orderentry;

import java.util.Objects;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * PopupCloseListener reacts to the combo box's popup menu being closed.
 */
class PopupCloseListener implements PopupMenuListener {
	final AccountsComboBox owner;

	PopupCloseListener(AccountsComboBox owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
		owner.popupHelper.restoreSelection();
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		// This runs whenever the popup hides, whether it was cancelled or an item was chosen.
		owner.popupHelper.endSuppression();
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// do nothing
	}

}
