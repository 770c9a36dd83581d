package CVS.algo.settings.dialog;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * A key listener called when ENTER or ESCAPE are pressed and it is added to the {@link PropertiesEditorPanel}.<br>
 * When ENTER is pressed the "Apply" is triggered in {@link PropertiesDialog} and when ESCAPE is pressed the "Cancel" button is triggered also in {@link PropertiesDialog}.
 *
 */

class PropertiesKeyListener extends KeyListenerAdapter {

	final PropertiesDialog dialog;
	
	PropertiesKeyListener(PropertiesDialog dialog) {
		super();
		// A null dialog fails here at construction rather than on the first key press.
		this.dialog = Objects.requireNonNull(dialog);
	}

	@Override
	public void handlePressed(KeyEvent e) {
		if (e.getKeyChar() == '\n') {
			dialog.onCommand("Apply");
		}	else if (e.getKeyChar() == '\u001b') {
			dialog.onCommand("Cancel");
		}
	}
}
