/*
 * Forwards each of the five drop-target callbacks to the matching handle method of its
 * ContractTable, which does the highlighting and inserting.
 */
package CVS.ComponentsV2.dnd;

import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

/**
 * The drop target handler.
 * <p>
 * 
 */
public class TableDropTarget extends DropTarget {

	/**
	 * The constructor.
	 * 
	 */
	public TableDropTarget(ContractTable table) {
		// The no-argument DropTarget starts with no component; ContractTable's setDropTarget call
		// attaches it.
		super();
		this.table = table;
	}

	public synchronized void dragEnter(DropTargetDragEvent dtde) {
		table.handleDragEnter(dtde);
	}

	public synchronized void dragExit(DropTargetEvent dte) {
		table.handleDragExit(dte);
	}

	public synchronized void dragOver(DropTargetDragEvent dtde) {
		table.handleDragOver(dtde);
	}

	public synchronized void drop(DropTargetDropEvent dtde) {
		table.handleDrop(dtde);
	}

	public synchronized void dropActionChanged(DropTargetDragEvent dtde) {
		table.handleDropActionChanged(dtde);
	}

	ContractTable table;
}
