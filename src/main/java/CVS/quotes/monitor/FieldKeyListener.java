/*
 * Routes key presses on a FreeTextField: an unconsumed Enter press whose source is the owning
 * field submits the field's current text through submitText, and every press, typed or released
 * event then goes on to the adapter's base handling.
 */
package CVS.quotes.monitor;

import java.awt.event.KeyEvent;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

class FieldKeyListener extends KeyListenerAdapter {

	final FreeTextField owner;

	FieldKeyListener(FreeTextField parent) {
		super();
		owner = parent;
	}

	@Override
	public void handlePressed(KeyEvent e) {
		if (!e.isConsumed() 
				&& e.getSource() == owner) {
			int keyCode = e.getKeyCode();
			if (keyCode == KeyEvent.VK_ENTER) {
				// Enter submits the field's text to its listeners.
				owner.submitText(owner.getText());
			}
		}
		super.handlePressed(e);
	}

	@Override
	public void handleTyped(KeyEvent e) {
		super.handleTyped(e);
	}

	@Override
	public void handleReleased(KeyEvent e) {
		super.handleReleased(e);
	}

}
