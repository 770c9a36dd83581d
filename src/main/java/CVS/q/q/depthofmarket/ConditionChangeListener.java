package CVS.q.q.depthofmarket;

import CVS.util.SwingUtils;
import CVS.workspace.AbstractContentPane;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Mouse handler of the depth table. A press on a working order starts a drag, and any other press
 * acts on the ladder at once. Dragging previews a replace or a cancel; the release drops the
 * orders at the new price, cancels them, or, when they were not moved, acts as a click on them.
 * The last mouse position is kept for the size-in-cell quantity.
 */
class ConditionChangeListener extends MouseAdapter {
	final DomTable table;
	private MouseEvent lastEvent;
	private boolean pressedOnOrder;

	/** The pane is the table's owner; the handler works on the table alone. */
	ConditionChangeListener(DomTable table, AbstractContentPane pane) {
		this.table = Objects.requireNonNull(table);
	}

	void release() {
		lastEvent = null;
	}

	/** The size shown in the cell under the mouse, or 0 when the mouse has not been over a cell. */
	long getSizeUnderMouse() {
		MouseEvent e = lastEvent;
		return e == null ? 0L : table.getSizeForCellUnderMouse(e);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		lastEvent = e;
		table.handleOrderCellClick(e);
		pressedOnOrder = table.dragHandler.getOrder() != null;
		if (!pressedOnOrder) {
			SwingUtils.invokeLater(new MousePressTask(this, e));
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		lastEvent = e;
		if (pressedOnOrder) {
			table.handleOrderDrag(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		lastEvent = e;
		if (!pressedOnOrder) return;
		pressedOnOrder = false;
		if (!table.finishOrderDrag()) {
			SwingUtils.invokeLater(new MouseReleaseTask(this, e));
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		lastEvent = e;
		table.onMouseMoved(e);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		table.onMouseLeft(e);
		table.onMouseExited(e);
	}
}
