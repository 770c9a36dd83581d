/*
 * Turns a released up-arrow key into a one-cent increase of the owning currency field, and a
 * released down-arrow key into a one-cent decrease.
 */
package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class ArrowKeyListener extends KeyListenerAdapter {
	final CurrencyField owner;
	
	ArrowKeyListener(CurrencyField owner ){
		this.owner = Objects.requireNonNull(owner);
	}
	@Override
	public void handleReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_UP)
			owner.increaseValue();
		else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			owner.decreaseValue();
		}
	}
}
