/*
 * Accepts only positions sourced from the current algo instance, so positions from past instances
 * and other sources are rejected.
 */
package CVS.H.order.bridge;

import java.util.Objects;

import qst.trading.bridge.ESource;

class AlgoThisInstancePositionFilter implements PositionFilter {

	AlgoThisInstancePositionFilter(FilterFactory ff) {
		Objects.requireNonNull(ff);
	}
	
	@Override
	public boolean accept(PositionWrapper position) {
		return position.source() == ESource.ALGO_THIS_INSTANCE;
	}
	
}
