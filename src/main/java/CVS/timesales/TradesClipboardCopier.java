package CVS.timesales;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;

import CVS.collections.ObjectList;

/*******************************************************
 * This class, leveraging the clipboard interface, provides the facility for copying visible or selected trades as 
 * plain text (tab separated) and html.
 *********************************************************/
public class TradesClipboardCopier 
{
	// the trades whose contents are to be written to the clipboard
	private ObjectList trades;
	
	// the settings for the representations
	private TradesPaneModel settings;
	
	/** if true then a size column is included */
	private boolean includeSize;
	
	// if true then only selected cells are copied
	private boolean selectedOnly;
	
	// the number of rows to copy
	private int rowCount;

	
	/*************************************************************************
	 * Instantiate the clipboard copier.
	 * 
	 *@param trades the trades to copy (can be null)
	 *@param rowCount the number of rows we can copy (can be zero)
	 *@param settings pane settings (can be null)
	 *@param includeSize if true include a size column, if false don't include a size column
	 *@param selectedOnly if true only selected rows are put on the clipboard
	 *****************************************************************************/
	public TradesClipboardCopier (ObjectList trades, int rowCount, TradesPaneModel settings, boolean includeSize, boolean selectedOnly)
	{
		// Only references are stored; the text is built when copyToClipboard runs, so it reflects
		// the trades at that moment.
		this.trades = trades;
		this.settings = settings;
		this.includeSize = includeSize;
		this.selectedOnly = selectedOnly;
		this.rowCount = rowCount;
	}
	
	/*****************************************************************************
	 * Write the contents of the view to the clipboard.
	 *******************************************************************************/
	public void copyToClipboard ()
	{
		// The transferable reads trades.size() and settings.getSymbol() while building, so both
		// must be non-null here. Both text forms are built before the clipboard is touched.
		TradesTransferable transferable = new TradesTransferable (this, trades, rowCount, settings, includeSize, selectedOnly);
		Clipboard clipboard = Toolkit.getDefaultToolkit ().getSystemClipboard ();
		// The transferable is also its own clipboard owner; losing ownership needs no action.
		clipboard.setContents (transferable, transferable);
	}
} // End of clipboard copier class.
