/*
 * Maps Enter to the Apply action and Escape to Cancel by calling the dialog's action listener, so
 * these keys behave like the buttons; other keys are ignored.
 */
package CVS.equivalents;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class EqvSettingsKeyListener extends KeyListenerAdapter {

	final EqvSettingsDialog dialog;

	EqvSettingsKeyListener(EqvSettingsDialog dialog) {
		super();
		Objects.requireNonNull(dialog);
		this.dialog = dialog;
	}

	@Override
	public void handlePressed(KeyEvent event) {
		if (event.getKeyChar() == KeyEvent.VK_ENTER) {
			dialog.actionListener.actionPerformed("Apply");
		} else if (event.getKeyChar() == KeyEvent.VK_ESCAPE) {
			dialog.actionListener.actionPerformed("Cancel");
		} 		
	}
}
