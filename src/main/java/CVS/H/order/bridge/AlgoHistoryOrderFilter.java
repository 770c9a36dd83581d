/*
 * Accepts an order only when its source is this algo instance or a past instance. The factory
 * argument is null-checked but not stored.
 */
package CVS.H.order.bridge;

import java.util.Objects;

import qst.trading.bridge.ESource;

class AlgoHistoryOrderFilter implements OrderFilter {
	
	AlgoHistoryOrderFilter(FilterFactory ff) {
		Objects.requireNonNull(ff);
	}
	
	@Override
	public boolean accept(AlgoOrder order) {
		return order.source() == ESource.ALGO_THIS_INSTANCE || order.source() == ESource.ALGO_PAST_INSTANCE;
	}

}
