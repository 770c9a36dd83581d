/*
 * Decides whether a mouse press on the contract table may start a drag, and fixes the drag action
 * to COPY.
 */
package CVS.ComponentsV2.dnd;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * The drag gesture listener
 * <p>
 */
class ContractDragListener extends DragGestureHandler {

	ContractDragListener(ContractTable table) {
		super();
		this.table = table;
	}

	/**
	 * With multi-select on and drag mode off, any press qualifies. Otherwise the press must land
	 * in the contract column, drag must be enabled on the source table, and the cell under the
	 * point must exist and pass isCellDraggable.
	 */
	protected boolean canStartDrag(MouseEvent e) {
		// In multi-selection mode (drag mode off) every press may start a drag
		if (!table.dragActive && table.multiSelectEnabled)
			return true;
		if (!table.isContractColumn(e))
			return false;
		JComponent comp = getSourceComponent(e);

		if ((comp == null ? true
				: (comp.getTransferHandler() != null)) == false)
			return false;

		JTable sourcetable = ((JTable) getSourceComponent(e));

		if (sourcetable.getDragEnabled() == false)
			return false;

		Point loc = e.getPoint();
		int row = sourcetable.rowAtPoint(loc);
		int col = sourcetable.columnAtPoint(loc);
		// rowAtPoint and columnAtPoint return -1 when the point lies outside every row or column.
		if (col == -1 || row == -1)
			return false;
		if (((ContractTable) sourcetable).isCellDraggable(row, col, e))
			return true;
		return false;
	}

	/**
	 * This replaces the inherited button and modifier check, so a press with any button or key
	 * held yields COPY.
	 */
	protected int getDragAction(MouseEvent press) {
		return TransferHandler.COPY;
	}

	ContractTable table;
}
