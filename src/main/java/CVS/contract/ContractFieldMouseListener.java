/*
 * Shows the owner's history button while the mouse is over an enabled ContractField and hides it
 * again on exit. The hover state is kept in historyButtonVisible, so a click can show the button
 * again while the pointer is still over the field.
 */
package CVS.contract;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class ContractFieldMouseListener extends MouseAdapter {

	final ContractField owner;

	ContractFieldMouseListener(ContractField owner) {
		super();
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		if (!owner.isEnabled()) {
			return;
		}

		owner.historyButtonVisible = true;
		// The button appears only when its history holds more than one entry, so a single entry
		// never shows it.
		if (owner.historyButton!= null && !owner.historyButton.isVisible() && owner.historyButton.getHistory().size()>1){
			owner.historyButton.setVisible(true);
		}

		// Each time the mouse enters, the tooltip is refreshed, whether or not the button is
		// shown.
		owner.updateToolTip();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (!owner.isEnabled()) {
			return;
		}

		owner.historyButtonVisible = false;
		// The button stays visible while its popup is open, so moving off the field does not hide
		// an open history list.
		if (owner.historyButton!=null && owner.historyButton.isVisible() && !owner.historyButton.isPopupShowing()){
			owner.historyButton.setVisible(false);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (!owner.isEnabled()) {
			return;
		}
	
		if (owner.historyButtonVisible && owner.historyButton!=null && !owner.historyButton.isVisible() && owner.historyButton.getHistory().size()>1){
			owner.historyButton.setVisible(true);
		}
	}
}
