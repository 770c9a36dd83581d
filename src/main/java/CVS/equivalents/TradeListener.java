package CVS.equivalents;

import CVS.collections.ObjectListView;

/**
 * Receives the equivalent-rate updates the rate monitor relays.
 */
public interface TradeListener {

	void onTrade(ObjectListView rates);
}
