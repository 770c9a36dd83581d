/*
 * Keeps at most one PositionsSet per EPositionsSet constant, in an array indexed by the constant's
 * ordinal, where an empty slot is null.
 */
package CVS.H.order.bridge;

import CVS.LifecycleObject;

import qst.trading.bridge.EPositionsSet;

class PositionsBySet extends LifecycleObject {
	private PositionsSet[] positionsBySet;
	
	public PositionsBySet() {
		positionsBySet = new PositionsSet[EPositionsSet.values().length];
		for (int i = 0; i < positionsBySet.length; i++) {
			positionsBySet[i] = null;
		}
	}
	
	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		// Clearing only drops the references, and the stored sets are not released here.
		this.clearAll();
		super.release();
	}

	/**
	 * Replaces any set already stored for that constant without releasing it. A null constant
	 * throws NullPointerException at ordinal().
	 */
	public void setPositions(EPositionsSet set, PositionsSet positions) {
		this.positionsBySet[set.ordinal()] = positions;
	}
	
	public PositionsSet getPositions(EPositionsSet set) {
		return this.positionsBySet[set.ordinal()];
	}
	
	public void clearAll() {
		for (int i = 0; i < positionsBySet.length; i++) {
			positionsBySet[i] = null;
		}
	}
	
	public void removePositions(EPositionsSet set) {
		this.positionsBySet[set.ordinal()] = null;
	}
}
