/*
 * Maps key presses on the settings panel to its commands.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * A quick key listener
 */
class TicketKeyListener extends KeyListenerAdapter {

	final TicketSettingsPanel panel;

	TicketKeyListener(TicketSettingsPanel panel) {
		Objects.requireNonNull(panel);

		this.panel = panel;
	}

	@Override
	public void handlePressed(KeyEvent e) {
		// The Enter key char sends Apply and char code 27 sends Cancel; every other key is
		// ignored.
		if (e.getKeyChar() == KeyEvent.VK_ENTER)
			panel.onCommand("Apply");
		else if (e.getKeyChar() == 27)
			panel.onCommand("Cancel");
	}
}
