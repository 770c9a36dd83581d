/*
 * Turns key presses in the integer editor into listener notifications: Escape leads to each
 * listener's onStop, Enter to each listener's onStart, and any other key is ignored.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class EditorKeyListener extends KeyListenerAdapter {
	final IntegerEditor editor; //This reference
	
	EditorKeyListener(final IntegerEditor editor) { //constructor
		this.editor = Objects.requireNonNull(editor);
	}
	
	@Override
	public void handlePressed(KeyEvent e) {
		if(e.getKeyCode() == KeyEvent.VK_ESCAPE) { //if escape pressed
			editor.notifyEscape();
		}
		else if(e.getKeyCode() == KeyEvent.VK_ENTER) { //if enter pressed
			editor.notifyEnter();
		}
	}
}
