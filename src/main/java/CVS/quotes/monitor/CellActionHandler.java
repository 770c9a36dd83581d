package CVS.quotes.monitor;

import CVS.contract.Contract;
import CVS.util.LargeOperation;
import CVS.util.QuoteStatus;

/**
 * Wrapper for a long running operation, related to a tooltip's update.
 */
class CellActionHandler extends LargeOperation
{
	/**
	 * Constructor.
	 * @param owner Current top-level tooltip implementation object.
	 * @param row Table's row index related to the current cell.
	 * @param column Table's column index related to the current cell.
	 * @param rowContract The quote's contract.
	 */
	public CellActionHandler(final TooltipController owner, int row, int column, final QuoteModel rowContract)
	{
		super();
		if (owner == null) throw new NullPointerException();
		this.owner = owner;
		this.rowIndex = row;
		this.columnIndex = column;
		this.contract = rowContract;
		// The underlying is read once here, and a null rowContract throws. Later popup updates
		// receive this instrument even if the contract changes.
		instrument = rowContract.getUnderlying();
	}
	
	/**
	 * Keeps direct access to the outer class instance.
	 */
	final TooltipController owner;
	
	/**
	 * Related table's column.
	 */
	private final int columnIndex;
	
	/**
	 * Related to the current cell, table's row.
	 */
	private final int rowIndex;
	
	/**
	 * The desired to be processed contract. 
	 */
	private final QuoteModel contract;
	
	/**
	 * The contract's underlying instrument, taken at construction.
	 */
	private final Contract instrument;
	
	/**
	 * A tooltip has to be created before showing the corresponding text. So, we link this method with the
	 * creation of latter.
	 * @see CVS.util.LargeOperation#prepare()
	 */
	@Override
	public void prepare()
	{
		owner.createPopup(rowIndex, columnIndex);
	}

	/**
	 * Prepares the tooltip string.
	 * @see CVS.util.LargeOperation#doWork()
	 */
	@Override
	public void doWork()
	{
	    // The quote text is computed from the contract itself, while the popup header uses the
	    // instrument captured at construction.
	    String msg = QuoteStatus.getQuoteText(contract);
	    owner.updatePopup(instrument, msg);
	}
	
	/**
	 * When complete, we have to position the tooltip window. 
	 * @see CVS.util.LargeOperation#complete()
	 */
	@Override
	public void complete()
	{
		// Positioning uses the row and column given at construction, even if the table changed
		// meanwhile.
		owner.positionPopup(rowIndex, columnIndex);
	}
}
