/*
 * Closes the owning activity window on any mouse click or typed key; presses and releases are
 * ignored, so only a completed keystroke dismisses it.
 */
package CVS.workspace;

import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.util.ErrorReporter;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

class ActivityListener extends MouseListenerAdapter implements KeyListener {

	final ActivityWindow w; 
	
	ActivityListener(ActivityWindow w) {
		if (w == null)
			throw new NullPointerException();
		this.w = w;
	}
	
	@Override
	public void handleClicked(MouseEvent e) {
		w.dismiss();
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
		// Failures while dismissing from a key event are reported instead of being thrown back to
		// the event source.
		try {
			w.dismiss();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}	
	
	@Override
	public void keyPressed(KeyEvent e) {

	}
	@Override
	public void keyReleased(KeyEvent e) {

	}

}
