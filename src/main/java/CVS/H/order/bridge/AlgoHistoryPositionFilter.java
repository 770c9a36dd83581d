/*
 * Position counterpart of the history order filter: it accepts positions sourced from this algo
 * instance or a past instance. The factory is only null-checked.
 */
package CVS.H.order.bridge;

import java.util.Objects;

import qst.trading.bridge.ESource;

class AlgoHistoryPositionFilter implements PositionFilter {
	
	AlgoHistoryPositionFilter(FilterFactory ff) {
		Objects.requireNonNull(ff);
	}
	
	@Override
	public boolean accept(PositionWrapper position) {
		return position.source() == ESource.ALGO_THIS_INSTANCE || position.source() == ESource.ALGO_PAST_INSTANCE;
	}
	
}
