/*
 * Runs on a worker thread after a multi-contract drop. It writes each dropped name into successive
 * rows of the drop column, then reports the drop complete.
 */
package CVS.ComponentsV2.dnd;

import CVS.collections.ObjectList;
import CVS.util.WorkerThread;

import java.awt.Point;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.util.Iterator;

/*
 * Inserts the dropped contract names row by row, starting at the drop cell.
 */
class DropContractsTask extends WorkerThread {
	DropContractsTask(ContractTable variable, String str,
			DropTargetDropEvent e, Object data) {
		super(str);
		this.event = e;
		this.data = data;
		contractTable = variable;
	}

	DropTargetDropEvent event;

	Object data;

	ContractTable contractTable;

	protected void doWork() {
		Point loc = event.getLocation();
		int drow = contractTable.rowAtPoint(loc);
		int dcol = contractTable.columnAtPoint(loc);
		ObjectList ol = null;
		try {
			ol = (ObjectList) data;
		} catch (ClassCastException cce) {
			cce.printStackTrace();
		}
		// A drop at row 3 with three names fills rows 3, 4 and 5 of the same column.
		for (Iterator i = ol.iterator(); i.hasNext();) {
			String cc = (String) i.next();
			contractTable.insertValue(cc, drow, dcol);
			drow++;
		}
		try {
			// The drop may already be finished; that exception is ignored.
			event.dropComplete(true);
		} catch (InvalidDnDOperationException idoe) {
		}
	}
}
