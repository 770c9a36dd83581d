/*
 * Maps key presses in the preferences widgets to panel commands: Enter applies the settings and
 * Escape cancels, and both close the panel.
 */
package CVS.ladder.view2;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class LadderKeyListener extends KeyListenerAdapter {

	final LadderPreferencesPanel panel;

	LadderKeyListener(LadderPreferencesPanel panel) {
		super();
		Objects.requireNonNull(panel);
		this.panel = panel;
	}
	
	@Override
	public void handlePressed(KeyEvent event) {
		if (event.getKeyChar() == '\n') {
			this.panel.onCommand("Apply");
		} else if (event.getKeyChar() == 27) { // ESC pressed
			this.panel.onCommand("Cancel");
		}
	}

}
