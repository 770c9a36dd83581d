package CVS.ComponentsV2.dnd;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

class TableExportHandler extends TransferHandler {
	TableExportHandler(ContractTable table) {
		super();
		this.table = table;
	}

	public int getSourceActions(JComponent c) {
		return COPY;
	}

	/**
	 * Creates a transferable with the text of the cell under the last mouse
	 * press. Returns <code>null</code> for any component other than the table.
	 * 
	 * @param c
	 *            the component
	 */
	protected Transferable createTransferable(JComponent c) {
		// Any other component gets null, so no drag starts from it.
		if (c != table)
			return null;
		// The table ignores these arguments and reads the press position itself.
		return table.createContractTransferable(table.pressRow,
				table.pressColumn);
	}

	ContractTable table;
}
