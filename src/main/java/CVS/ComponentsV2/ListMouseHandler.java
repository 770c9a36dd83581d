package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Shows the list's "Select all" menu on a right click, while that menu is enabled.
 */
class ListMouseHandler extends MouseListenerAdapter {
	final ActionValueList owner;

	ListMouseHandler(ActionValueList owner) {
		super();
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void handleClicked(MouseEvent evt) {
		if (evt.getButton() == MouseEvent.BUTTON3 && owner.selectAllEnabled && owner.popupMenu != null) {
			owner.popupMenu.show(owner, evt.getX(), evt.getY());
		}
	}
}
