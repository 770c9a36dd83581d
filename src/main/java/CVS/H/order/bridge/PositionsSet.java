/*
 * An insertion-ordered list of PositionWrapper objects exposed through IPositionsSet, so index i
 * in positionAt is the i-th position added.
 */
package CVS.H.order.bridge;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import qst.trading.bridge.IPosition;
import qst.trading.bridge.IPositionsSet;

public class PositionsSet extends LifecycleObject implements IPositionsSet {
	private ObjectList positions = new ObjectList();
	
	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		this.positions.release();
		super.release();
	}

	/**
	 * Only PositionWrapper can be added, which PositionProfit relies on when it casts each entry
	 * back.
	 */
	public void addPosition(PositionWrapper position) {
		positions.add(position);
	}
	
	@Override
	public IPosition positionAt(int nr) {
		return (IPosition)positions.get(nr);
	}
	
	@Override
	public int positionsNr() {
		return positions.size();
	}
}
