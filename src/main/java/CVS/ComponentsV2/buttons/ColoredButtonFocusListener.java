/*
 * Forwards focus gained and lost events to the owning ColoredButton. The button updates its
 * focused flag and repaints to show or hide its focus rectangle.
 */
package CVS.ComponentsV2.buttons;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

class ColoredButtonFocusListener implements FocusListener {

	final ColoredButton owner;

	ColoredButtonFocusListener(ColoredButton owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void focusLost(FocusEvent e) {
		this.owner.onFocusLost();
	}

	@Override
	public void focusGained(FocusEvent e) {
		this.owner.onFocusGained();
	}
}
