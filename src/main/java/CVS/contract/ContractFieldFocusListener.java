/*
 * Reacts to focus changes on a ContractField. On gain it refreshes the owner's name and, when the
 * owner asked for it, collapses the selection to the caret. On loss it queues an ErrorLogTask
 * through SwingUtils.invokeLater, which refreshes the owner's symbol.
 */
package CVS.contract;

import CVS.ComponentsV2.listener.FocusListenerAdapter;
import CVS.util.SwingUtils;

import java.awt.event.FocusEvent;
import java.util.Objects;

class ContractFieldFocusListener extends FocusListenerAdapter {

	final ContractField owner;

	ContractFieldFocusListener(ContractField owner) {
		super();
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void handleFocusGained(FocusEvent e) {
		owner.refreshName();
		if (owner.pendingCaretReset) {
			// The flag is cleared before the reset, so each request collapses the selection only
			// once.
			owner.pendingCaretReset = false;
			// Setting both selection ends to the caret position removes any selection without
			// moving the caret.
			owner.textField.setSelectionEnd(owner.textField.getCaretPosition());
			owner.textField.setSelectionStart(owner.textField.getCaretPosition());
		}
	}

	@Override
	public void handleFocusLost(FocusEvent e) {
		SwingUtils.invokeLater(new ErrorLogTask(this, "Quotes.ContractField - adapter focus lost"));
	}
}
