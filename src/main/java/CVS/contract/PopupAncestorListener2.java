/*
 * Forwards ancestor changes to the popup: removal of an ancestor is handled as focus loss, a move
 * calls onAncestorMoved, and additions are ignored.
 */
package CVS.contract;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class PopupAncestorListener2 implements AncestorListener {
	final ItemsPopup popup;
	
	PopupAncestorListener2(ItemsPopup popup) {
		if (popup == null)
			throw new NullPointerException();
		this.popup = popup;
	}
	
	@Override
	public void ancestorAdded(AncestorEvent event) {
	}
	
	@Override
	public void ancestorRemoved(AncestorEvent event) {
		popup.onFocusLost();
	}
	
	@Override
	public void ancestorMoved(AncestorEvent event) {
		popup.onAncestorMoved();
	}
}
