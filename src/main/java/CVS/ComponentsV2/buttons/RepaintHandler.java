package CVS.ComponentsV2.buttons;

import CVS.ComponentsV2.display.KeyStrokeListener;

import java.util.Objects;

import javax.swing.KeyStroke;

/**
 * Passes the keys bound on the button (Enter, under the label) to the owner, which fires its
 * action when the name matches its label.
 */
class RepaintHandler implements KeyStrokeListener {

	final ColoredButton owner;

	RepaintHandler(ColoredButton owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void keyStrokePerformed(KeyStroke keyStroke, String actionName) {
		this.owner.clickOnCommand(actionName);
	}
}
