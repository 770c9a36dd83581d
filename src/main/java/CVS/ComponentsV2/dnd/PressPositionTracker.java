package CVS.ComponentsV2.dnd;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Tracks mouse position of the last mouse press.
 * <p>
 * 
 */
class PressPositionTracker extends MouseAdapter {
	PressPositionTracker(ContractTable table) {
		this.table = table;
	}

	/**
	 * rowAtPoint and columnAtPoint give -1 for a press outside the cells. The export code reads
	 * these fields later.
	 */
	public void mousePressed(MouseEvent event) {
		table.pressRow = table.rowAtPoint(event.getPoint());
		table.pressColumn = table.columnAtPoint(event.getPoint());
	}

	ContractTable table;
}
