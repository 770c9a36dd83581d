/*
 * Routes each key event from the observed component to the popup: presses to handleKeyPressed,
 * releases to onKeyReleased and typed characters to onKeyTyped.
 */
package CVS.contract;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class PopupKeyListener2 implements KeyListener {
	final ItemsPopup popup;
	
	PopupKeyListener2(ItemsPopup popup) {
		if (popup == null)
			throw new NullPointerException();
		this.popup = popup;
	}
	
	@Override
	public void keyPressed(KeyEvent event) {
		popup.handleKeyPressed(event);
	}
	
	@Override
	public void keyReleased(KeyEvent event) {
		popup.onKeyReleased(event);
	}
	
	@Override
	public void keyTyped(KeyEvent event) {
		popup.onKeyTyped(event);
	}
}
