/*
 * Hosts a trading mode's contingencies: it lists them, removes one with a reason, reports the
 * trading mode and registers dispatcher listeners.
 */
package CVS.orderentry2;

import CVS.collections.ObjectListView;
import CVS.order.TradingMode;
import CVS.events.DispatcherListener;
import CVS.contingency.OrderContingency;

public interface SessionHost {
	void addListener(DispatcherListener listener);
	
	void removeListener(DispatcherListener listener);

	TradingMode getTradingMode();

	ObjectListView getContingencies();

	void removeContingency(OrderContingency contingency, String reason);
}
