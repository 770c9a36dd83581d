/*
 * Maps keys pressed in the settings popup to the owner's commands: Enter runs Apply, Escape runs
 * Cancel, and any other key is ignored.
 */
package CVS.q.H.look;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Takes care about enter & escape
 *
 */
class SettingsKeyListener extends KeyListenerAdapter {
	
	final SettingsPanel owner;

	SettingsKeyListener(SettingsPanel owner) {
		// Fails fast on null, since every handled key calls into the owner.
		Objects.requireNonNull(owner);
		this.owner =owner;
	}
	
	
	@Override
	public void handlePressed(KeyEvent e) {
		if (e.getKeyChar() == '\n') {	// carriage return
			owner.onCommand("Apply");
		} else if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {	// ESC
			owner.onCommand("Cancel");
		}
	}
	
}
