/*
 * Tracks mouse motion over the tabs for TabbedPaneUI. Plain moves clear the pressed flag and drags
 * set it, and both update the hover position. While the popup menu is visible nothing changes, so
 * hover and pressed keep their last values.
 */
package CVS.ComponentsV2.tabs;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Objects;

class TabMouseMotionListener implements MouseMotionListener {
	final TabbedPaneUI owner;
	TabMouseMotionListener(TabbedPaneUI owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	// Implementing MouseMotionListener
	@Override
	public void mouseMoved(MouseEvent e) {
		if (owner.popupMenu.isVisible()) return;
		owner.pressed = false;
		owner.updateHover(e.getX(), e.getY());
	}
	@Override
	public void mouseDragged(MouseEvent e) {
		if (owner.popupMenu.isVisible()) return;
		owner.pressed = true;
		owner.updateHover(e.getX(), e.getY());
	}
}
