/*
 * On each key release, compares the owner's current contract with the last one seen and sets the
 * owner's dirty flag when it differs. Releases are ignored when there is no contract, or when it
 * has pricing but no settings.
 */
package CVS.timesales;

import CVS.ComponentsV2.listener.KeyListenerAdapter;
import CVS.contract.Contract;

import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Marks a field dirty when it's value is changed after focus receive back
 *
 */
class ValueKeyListener extends KeyListenerAdapter {
	
	final ValueInputField owner;
	
	Contract lastValue;
	
	public ValueKeyListener(ValueInputField owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
		owner.dirty = false;
		lastValue = null;
	}
	
	@Override
	public void handleReleased(KeyEvent e) {

		Contract current = owner.getContract();
		
		if (current != null) {
			
			if (!((current.getPricing() == null) || (current.getSettings() != null)))
				return;
		} else {
			return;
		}
		
		if (!current.equals(lastValue)) {
			owner.dirty = true;
			lastValue = current;
		}
	}
}
