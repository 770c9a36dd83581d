/*
 * On Enter in the owner's search field, looks up the row for the typed price and scrolls to the
 * selection when the returned row index is above zero.
 */
package CVS.timesales;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Search field key listener.
 * Responds on Enter key press
 */
class EnterKeyHandler extends KeyListenerAdapter {

	final TimeSalesPane owner;
	
	EnterKeyHandler(TimeSalesPane owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	@Override
	public void handlePressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			int rindex = owner.findRowForPrice(owner.searchField.getValue(), true);
				if (rindex > 0) {
					owner.scrollToSelected();
				} 
		}
	}
}
