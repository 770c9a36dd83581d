package CVS.indicator.builder;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * A panel specific key listener to react on enter and escape
 * key presses triggered by the users.
 */
class PanelKeyListener extends KeyListenerAdapter {
	
	/**
	 * ColorSettingsPanel where this instance is registered
	 * to
	 */
	final ColorSettingsPanel owner;
	
	/**
	 * Constructor of a new PanelKeyListener for a
	 * certain ColorSettingsPanel
	 * 
	 * @param panel the panel to listen to
	 */
	PanelKeyListener(ColorSettingsPanel panel) {
		super();
		
		// A null panel fails here rather than at the first key press.
		Objects.requireNonNull(panel);
		this.owner = panel;
	}
	
	/**
	 * Method to handle a users keypressed action.
	 */
	@Override
	public void handlePressed(KeyEvent e) {
		// Enter works like Apply and char 27 (Escape) like Cancel. Both go through
		// owner.onCommand, the same path the buttons use.
		if (e.getKeyChar() == '\n') {
			owner.onCommand(ColorSettingsPanel.applyKey);
		}
		
		else if(e.getKeyChar() == (char) 27) {
			owner.onCommand(ColorSettingsPanel.cancelKey);
		}				
	}
}
