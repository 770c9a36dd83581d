/*
 * Mouse handler for the tabbed pane UI that drives the close and maximize button states and turns
 * clicks into pane events. A press moves closeState or maximizeState from 1 to 2. A release over a
 * tab moves it back to 1 and fires the close or maximize event unless a drag is under way. Double
 * clicks on a tab go to the pane, and popup triggers either show the UI's menu or go to the pane
 * when outside the tabs.
 */
package CVS.ComponentsV2.tabs;

import CVS.ComponentsV2.CountdownTimer;

import java.awt.event.MouseEvent;
import java.util.Objects;

class ClickMouseAdapter extends CountdownTimer {
	final TabbedPaneUI owner;
	public ClickMouseAdapter(TabbedPaneUI owner) {
		super(owner);
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		// Close is checked first, so a press changes at most one of the two states.
		if (owner.closeState == 1) {
			owner.closeState = 2;
			owner.controls.view.repaint();
			return;
		}
		if (owner.maximizeState == 1) {
			owner.maximizeState = 2;
			owner.controls.view.repaint();
			return;
		}
	}
	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() > 1 && owner.hoverTab != -1) {
			((CloseAndMaxTabbedPane) owner.pane).fireDoubleClickEvent(e, owner.hoverTab);
		}
	}
	@Override
	public void mouseReleased(MouseEvent e) { // Check popup
		// The hover tab is recomputed from the release point before any event uses it.
		owner.updateHoverTab(e.getX(), e.getY());
		if (owner.hoverTab == -1) {
			if (e.isPopupTrigger()) {
				((CloseAndMaxTabbedPane) owner.pane).firePopupOutsideEvent(e);
			}
			return;
		}
		// Showing the menu clears both button states, so a pending close or maximize is dropped.
		if (owner.hasOptionalControls() && e.isPopupTrigger()) {
			super.mousePressed(e);
			owner.closeState = 0;
			owner.maximizeState = 0;
			owner.popupMenu.show(owner.controls.view, e.getX(), e.getY());
			return;
		}
		if (owner.closeState == 2) {
			owner.closeState = 1;
			owner.controls.view.repaint();
			// The state is restored and repainted before the drag check, so a drag cancels the
			// event but not the visual reset.
			if (((CloseAndMaxTabbedPane) owner.pane).isDragging()) return;
			((CloseAndMaxTabbedPane) owner.pane).fireCloseEvent(e, owner.hoverTab);
		}
		if (owner.maximizeState == 2) {
			owner.maximizeState = 1;
			owner.controls.view.repaint();
			if (((CloseAndMaxTabbedPane) owner.pane).isDragging()) return;
			((CloseAndMaxTabbedPane) owner.pane).fireMaxEvent(e, owner.hoverTab);
		}
	}
	@Override
	public void mouseExited(MouseEvent e) {
		// Ignored while dragging
		if (!owner.pressed) {
			owner.hoverTab = -1;
			owner.controls.view.repaint();
		}
	}
}
