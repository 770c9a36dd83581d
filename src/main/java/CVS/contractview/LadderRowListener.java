package CVS.contractview;

import CVS.contract.Contract;
import CVS.quotes.QuoteModel;

/**
 * Listener of the single ladder row update.
 */
public interface LadderRowListener {
	/**
	 * Performs the update of the row.
	 * @param c instrument
	 * @param q quote model
	*/
	public void onRowUpdate(Contract c, QuoteModel q);
}
