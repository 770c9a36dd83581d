/*
 * Focus hooks for the popup: gaining focus restores its selection, and losing focus resets it.
 */
package CVS.contract;

import CVS.ComponentsV2.listener.FocusListenerAdapter;

import java.awt.event.FocusEvent;

class PopupFocusListener2 extends FocusListenerAdapter {
	final ItemsPopup popup;
	
	PopupFocusListener2(ItemsPopup popup) {
		super();
		// The popup is required and kept for both callbacks.
		if (popup == null)
			throw new NullPointerException();
		this.popup = popup;
	}
	
	@Override
	public void handleFocusGained(FocusEvent event) {
		popup.restoreSelection();
	}
	
	@Override
	public void handleFocusLost(FocusEvent event) {
		popup.reset();
	}
}
