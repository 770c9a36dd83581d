/*
 * Clears a trade table's cell selection when the left button presses a cell that is already
 * selected, and consumes that press; every other mouse event is ignored.
 */
package CVS.blotter;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 *	Clears the table's cell selection when a selected cell is pressed with the left button.
 *
 */
class CellPressListener implements MouseListener {
	final TradeTable table;

	CellPressListener(TradeTable table) {
		this.table = table;
	}

	@Override
	public void mouseReleased(MouseEvent e) {

	}

	@Override
	public void mousePressed(MouseEvent e) {
		int column = table.columnAtPoint(e.getPoint());
		int row = table.rowAtPoint(e.getPoint());
		// Only a press on an already selected cell counts, so pressing an unselected cell still
		// selects it normally.
		if (table.isCellSelected(row, column)) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				table.clearSelection();
				e.consume();
			}
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseClicked(MouseEvent e) {

	}
}
