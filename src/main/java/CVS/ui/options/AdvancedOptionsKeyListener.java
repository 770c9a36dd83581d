/*
 * Turns key presses in the advanced options dialog into commands. The Enter character sends
 * "Apply" and the Escape character sends "Cancel"; every other key is ignored.
 */
package CVS.ui.options;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class AdvancedOptionsKeyListener extends KeyListenerAdapter {
	final AdvancedOptionsDialog dialog;

	AdvancedOptionsKeyListener(AdvancedOptionsDialog pSource) {
		dialog = Objects.requireNonNull(pSource);
	}

	@Override
	public void handlePressed(KeyEvent eve) {
		if (eve.getKeyChar() == '\n') {
			dialog.onCommand("Apply");
		} else if (eve.getKeyChar() == KeyEvent.VK_ESCAPE) {
			dialog.onCommand("Cancel");
		}
	}
}
