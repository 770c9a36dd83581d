/*
 * Turns an Enter keystroke typed in a paper-trading component into the owner's "OK" command, the
 * same command its OK button would issue; other keys are ignored.
 */
package CVS.modules.orderentry.ui.papertrading;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class EnterKeyListener extends KeyListenerAdapter {

	final ComponentsContingency owner;

	EnterKeyListener(ComponentsContingency owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void handleTyped(KeyEvent kevt) {
		if(kevt.getKeyChar() == '\n') {
			owner.onCommand("OK");
		}
	}
}
