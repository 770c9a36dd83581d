/*
 * Turns key presses into commands on the owning PreferencesDialog: Enter sends "Apply", Escape
 * sends "Cancel", and any other key is ignored.
 */
package CVS.q.q.depthofmarket;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * This handler handles keypresses
 */
class ButtonKeyHandler extends KeyListenerAdapter {
	final PreferencesDialog owner;

	ButtonKeyHandler(PreferencesDialog owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
    @Override
    public void handlePressed(KeyEvent e) {
        if (e.getKeyChar() == KeyEvent.VK_ENTER)
            owner.onCommand("Apply");
        else if (e.getKeyChar() == KeyEvent.VK_ESCAPE)
            owner.onCommand("Cancel");
    }
}
