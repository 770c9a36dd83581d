/*
 * Accepts only orders whose source is the current algo instance, so orders from past instances and
 * all other sources are rejected.
 */
package CVS.H.order.bridge;

import java.util.Objects;

import qst.trading.bridge.ESource;

class AlgoThisInstanceOrderFilter implements OrderFilter {

	AlgoThisInstanceOrderFilter(FilterFactory ff) {
		Objects.requireNonNull(ff);
	}
	
	@Override
	public boolean accept(AlgoOrder order) {
		return order.source() == ESource.ALGO_THIS_INSTANCE;
	}
	
}
