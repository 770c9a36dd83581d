/*
 * Clears the owning field's dirty flag whenever it gains focus; losing focus leaves the flag as it
 * is.
 */
package CVS.timesales;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

/**
 * Clears dirty flag when field receives focus back
 *
 */
class FocusDirtyListener implements FocusListener {
	
	final ValueInputField owner;
	
	FocusDirtyListener(ValueInputField owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	@Override
	public void focusGained(FocusEvent e) {
		// Key releases handled by ValueKeyListener can set the flag again after this.
		owner.dirty = false;
	}
	
	@Override
	public void focusLost(FocusEvent e) {} 
}
