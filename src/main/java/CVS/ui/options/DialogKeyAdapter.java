/*
 * Turns Enter and Escape key releases into the owning RoiDialog's "Ok" and "Cancel" commands;
 * other keys are ignored.
 */
package CVS.ui.options;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

class DialogKeyAdapter extends KeyAdapter {

	final RoiDialog dialog;

	DialogKeyAdapter(RoiDialog dialog) {
		super();

		Objects.requireNonNull(dialog);

		this.dialog = dialog;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			dialog.onCommand("Ok");
		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			dialog.onCommand("Cancel");
		}
	}

}
