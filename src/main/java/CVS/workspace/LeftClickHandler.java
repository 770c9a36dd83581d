/*
 * Opens the title pane's popup menu, anchored at the icon label, on a left click; other buttons do
 * nothing here.
 */
package CVS.workspace;

import java.awt.event.MouseEvent;

class LeftClickHandler extends java.awt.event.MouseAdapter {
	
	final InternalFrameTitlePane owner;

	LeftClickHandler(InternalFrameTitlePane pane) {
		java.util.Objects.requireNonNull(pane);
		this.owner = pane;
	}
	
	@Override
	public void mouseClicked(MouseEvent ev) {
		if (ev.getButton() == java.awt.event.MouseEvent.BUTTON1) {
			owner.showPopupMenu(owner.iconLabel, ev);
		}
	}
};
