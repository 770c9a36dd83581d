package CVS.ComponentsV2.toolbar;

import java.util.Objects;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Keeps a DropdownToolButton pressed while its menu shows, and releases it when the menu closes.
 */
class DropdownPopupListener implements PopupMenuListener {
	final DropdownToolButton owner;

	DropdownPopupListener(DropdownToolButton owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		owner.updateChecked(true);
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		owner.updateChecked(false);
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
		owner.updateChecked(false);
	}
}
