/*
 * Mouse listener that forwards each press on its ExpandCollapseLabel to handleMousePressed; the
 * owner must be non-null at construction.
 */
package news.ui;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class ExpandCollapseMouseHandler extends MouseListenerAdapter {

	final ExpandCollapseLabel owner;
	
	ExpandCollapseMouseHandler(ExpandCollapseLabel owner) {
		super();
		this.owner = Objects.requireNonNull(owner);
	}
	
	@Override
	public void handlePressed(MouseEvent e) {
		owner.handleMousePressed();
	}

}
