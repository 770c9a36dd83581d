package CVS.quotes.ui;

import CVS.ComponentsV2.dnd.ComponentStream;
import CVS.ComponentsV2.dnd.ContractTransferable;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Transfer handler that exports the dragged contract of the grid.
 */
class GridTransferHandler extends TransferHandler {
	/*
	 * Convenience reference to our parent panel.
	 */
	final QuoteGridPanel grid;

	/**
	 * GridTransferHandler constructor comment.
	 * @param panel the grid the contracts are dragged from
	 */
	GridTransferHandler(QuoteGridPanel panel) {
		super();
		grid = panel;
	}

	/**
	 * Create a description of the current transfer.
	 */
	@Override
	protected Transferable createTransferable(JComponent c) {
		// Relies on canStartDrag having set a non-null dragContract; the contract's text fills
		// both stream fields.
		ComponentStream stream = new ComponentStream(grid, grid.dragContract.toString(), grid.dragContract.toString());
		return new ContractTransferable(stream);
	}

	/**
	 * Only copying is allowed.
	 */
	@Override
	public int getSourceActions(JComponent c) {
		// The contract is only copied; the grid never loses it.
		return COPY;
	}
}
