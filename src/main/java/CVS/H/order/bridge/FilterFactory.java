/*
 * Maps a requested order or position set to a new filter: the whole account, the algo including
 * past instances, or only this instance. Each call creates a fresh filter.
 */
package CVS.H.order.bridge;

import CVS.LifecycleObject;

import qst.trading.bridge.EOrdersSet;
import qst.trading.bridge.EPositionsSet;

class FilterFactory extends LifecycleObject {
	
	public FilterFactory() {
		
	}
	
	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		super.release();
	}

	/**
	 * Switching on a null set throws NullPointerException, and a constant without a case falls
	 * through to return null.
	 */
	public OrderFilter orderFilter(EOrdersSet set) {
		switch (set) {
		case ALL_IN_ACCOUNT:
			return new AllOrderFilter(this);
		case ALGO_INCLUDE_HISTORY:
			return new AlgoHistoryOrderFilter(this);
		case ALGO_EXCLUDE_HISTORY:
			return new AlgoThisInstanceOrderFilter(this);
		}
		return null;
	}

	/**
	 * Same three-way mapping as orderFilter, applied to position sets.
	 */
	public PositionFilter positionFilter(EPositionsSet positions) {
		switch (positions) {
		case ALL_IN_ACCOUNT:
			return new AllPositionFilter(this);
		case ALGO_INCLUDE_HISTORY:
			return new AlgoHistoryPositionFilter(this);
		case ALGO_EXCLUDE_HISTORY:
			return new AlgoThisInstancePositionFilter(this);
		}
		return null;
	}

}
