package CVS.quotes.monitor;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Moves the focus away from the table while the popup menu is visible
 * and gives it back when the menu disappears.
 */
class PopupFocusListener implements PopupMenuListener {
	QuoteMonitorMenu owner;

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
		// A cancel during a drag keeps cell selection on; otherwise selection is switched off.
		if (!owner.table.isDragActive()) {
			owner.table.setCellSelectionEnabled(false);
		}
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		owner.table.setFocusable(true);
		owner.table.requestFocus();
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// Focusability comes back, together with focus, in popupMenuWillBecomeInvisible.
		owner.table.setFocusable(false);
	}
}
