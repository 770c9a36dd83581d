/*
 * Keeps at most one PositionProfit per EPositionsSet constant, indexed by the constant's ordinal,
 * with null meaning none stored.
 */
package CVS.H.order.bridge;

import CVS.LifecycleObject;

import qst.trading.bridge.EPositionsSet;

class ProfitsBySet extends LifecycleObject {
	private PositionProfit[] profitsBySet;
	
	public ProfitsBySet() {
		profitsBySet = new PositionProfit[EPositionsSet.values().length];
		for (int i = 0; i < profitsBySet.length; i++) {
			profitsBySet[i] = null;
		}
	}
	
	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		// Only the references are dropped, and the stored PositionProfit objects are not released
		// here.
		this.clearAll();
		super.release();
	}

	/**
	 * Overwrites any previous profit for that set without releasing it, and a null set throws
	 * NullPointerException.
	 */
	public void setProfit(EPositionsSet set, PositionProfit profit) {
		this.profitsBySet[set.ordinal()] = profit;
	}
	
	public PositionProfit getProfit(EPositionsSet set) {
		return this.profitsBySet[set.ordinal()];
	}
	
	public void clearAll() {
		for (int i = 0; i < profitsBySet.length; i++) {
			profitsBySet[i] = null;
		}
	}
	
	public void removeProfit(EPositionsSet set) {
		this.profitsBySet[set.ordinal()] = null;
	}
}
