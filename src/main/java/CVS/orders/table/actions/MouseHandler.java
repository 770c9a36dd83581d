package CVS.orders.table.actions;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Forwards the pointer events of the strategies table to the table's own handlers.
 */
class MouseHandler extends MouseAdapter {

	final StrategiesTable owner;

	MouseHandler(StrategiesTable owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.onMousePressed(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		owner.onMouseReleased(e);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		owner.onMouseClicked(e);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		owner.onMouseExited(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		owner.onMouseMoved(e);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		owner.onMouseDragged(e);
	}

}
