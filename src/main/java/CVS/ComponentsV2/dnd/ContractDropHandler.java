package CVS.ComponentsV2.dnd;

import CVS.util.ConsoleLogger;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

/**
 * This DropTarget handles drop operations into a component. It accepts either
 * a contract or text as data. Choose which data is acceptable by
 * implementing the <code>acceptData</code> method.
 */
public abstract class ContractDropHandler extends DropTarget {

	/**
	 * Decides whether the component should accept the data being dragged over
	 * it. Default is <code>true</code>
	 * 
	 * @param data
	 *            the data
	 * @param loc
	 *            the drag-enter location
	 * @return <code>true</code> to accept, <code>false</code> to reject.
	 */
	public boolean acceptData(Object data, Point loc) {
		// accepts everything; subclasses decide what they want
		return true;
	}

	/**
	 * A String has been dropped.
	 * 
	 * @param s
	 *            the String
	 * @param loc
	 *            the drop location
	 */
	public abstract void dropText(String s, Point loc);

	/**
	 * The entire contract is being dropped someplace.
	 * 
	 * @param contract
	 *            the contract
	 * @param loc
	 *            the drop location
	 */
	public abstract void dropContract(ComponentStream contract,
			Point loc);

	// Listener methods
	/**
	 * Drag enter. Asks the subclass <code>acceptData</code> method if this data
	 * is acceptable, if so, tells the event to accept the drag.
	 * 
	 * @param dtde
	 *            the DragTargetDragEvent info
	 */
	public synchronized void dragEnter(DropTargetDragEvent dtde) {
		/*
		 * check what flavors we can use: the contract flavor first, then the
		 * text flavors.
		 */
		DataFlavor from = null;
		DataFlavor to = null;
		DataFlavor[] flavors = (DataFlavor[]) StringTransferable.flavorList
				.copyElements();
		int i = 0;
		// Stops at the first flavor the transferable supports and leaves it in from. A null
		// contractFlavor ends the loop at once with no match.
		for (to = ContractTransferable.contractFlavor; i <= flavors.length
				&& to != null && from == null;) {
			if (dtde.getTransferable().isDataFlavorSupported(to)) {
				from = to;
			} else {
				to = i < flavors.length ? flavors[i++] : null;
			}
		}
		// A rejected drag here means the data is never fetched and acceptData is never asked.
		if (from == null) {
			dtde.rejectDrag(); // if not, no luck.
			return;
		}
		Object o = null;
		try {
			// The data is read already on drag enter, so acceptData can decide by content as well
			// as by location.
			o = dtde.getTransferable().getTransferData(from);

			if (o == null) {
				dtde.rejectDrag();
			}
			// subclasses can set up desired data types
			else {
				if (acceptData(o, dtde.getLocation()))
					dtde.acceptDrag(DnDConstants.ACTION_COPY);
				else
					dtde.rejectDrag();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			dtde.rejectDrag();
		}
	}

	/**
	 * A data item was dropped. Try to get an appropriate DataFlavor. Then let
	 * the subclasses react.
	 * 
	 * @param dtde
	 *            the the DropTargetDropEvent.
	 */
	public synchronized void drop(DropTargetDropEvent dtde) {
		DataFlavor from = null;
		DataFlavor to = null;
		DataFlavor[] flavors = (DataFlavor[]) StringTransferable.flavorList
				.copyElements();
		int i = 0;
		// Same search as in dragEnter: the contract flavor first, then the text flavors in list
		// order.
		for (to = ContractTransferable.contractFlavor; i <= flavors.length
				&& to != null && from == null;) {
			if (dtde.getTransferable().isDataFlavorSupported(to)) {
				from = to;
			} else {
				to = i < flavors.length ? flavors[i++] : null;
			}
		}
		if (from == null) {
			ConsoleLogger.println("No supported data flavors");
			return;
		}
		Object o = null;
		// The drop has to be accepted before getTransferData, or the data cannot be fetched.
		dtde.acceptDrop(DnDConstants.ACTION_COPY);
		try {
			o = dtde.getTransferable().getTransferData(from);
			if (o == null) {
				throw new NullPointerException();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			dtde.dropComplete(false);
			return;
		}
		// Success is reported before the subclass handles the data, so an exception from
		// dropContract or dropText is only printed and never changes the outcome.
		dtde.dropComplete(true);
		// subclasses can set up desired data types
		try {
			// to equals from here, so this picks the contract handler only when the contract
			// flavor matched; every text flavor goes through toString.
			if (to.equals(ContractTransferable.contractFlavor)) {
				dropContract((ComponentStream) o, dtde.getLocation());
			} else {
				dropText(o.toString(), dtde.getLocation());
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

}
