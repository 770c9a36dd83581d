/*
 * Callbacks for order and position events, plus add and remove, so an implementation such as
 * CompositeListener can relay events to other listeners.
 */
package CVS.H.a.quote;

import CVS.algo.ChartUpdateTask;
import CVS.algo.QuoteSnapshot;

public interface TradingListener {

	void onOrderAdded(QuoteSnapshot order);

	void onOrderRemoved(QuoteSnapshot order);

	void onOrderChanged(QuoteSnapshot order);

	void onPositionAdded(ChartUpdateTask pos);

	void onPositionChanged(ChartUpdateTask pos);

	void onPositionRemoved(ChartUpdateTask pos);

	void addListener(TradingListener p);

	void removeListener(TradingListener p);

}
