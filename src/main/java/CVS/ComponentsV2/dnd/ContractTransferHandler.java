package CVS.ComponentsV2.dnd;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

class ContractTransferHandler extends TransferHandler {
	ContractTransferHandler(ContractTable table) {
		super();
		this.table = table;
	}

	/**
	 * Only copying is offered. The source table is never changed by a drag.
	 */
	public int getSourceActions(JComponent c) {
		return COPY;
	}

	/**
	 * Creates a transferable object containing the multiple contracts
	 * 
	 * @param c
	 *            the component
	 */
	protected Transferable createTransferable(JComponent c) {
		// The transferable carries the names of the selected rows, with the table as source.
		return new ContractsTransferable(table.getSelectedContracts(), table);
	}

	ContractTable table;
}
