/*
 * Callbacks for EpxContractModel load-state changes and quote updates with their dependents.
 */
package CVS.appearance.rows;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;

public interface ModelListener
{
	public void onStateChanged(LoadState state);
	public void onQuotesUpdated(QuoteModel source,ObjectListView deps);
}
