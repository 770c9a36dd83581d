/*
 * Refreshes the placeholder's visibility when its field gains or loses focus; a loss first
 * increments the label's loss counter, which the visibility check reads.
 */
package CVS.strategy.config;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

class PlaceholderFocusListener implements FocusListener {
	final PlaceholderLabel owner;
	PlaceholderFocusListener(PlaceholderLabel owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	public void focusGained(FocusEvent event) {
		owner.updateVisibility();
	}
	public void focusLost(FocusEvent event) {
		owner.focusLossCount++;
		owner.updateVisibility();
	}
}
