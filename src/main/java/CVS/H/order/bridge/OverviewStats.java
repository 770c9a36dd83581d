/*
 * Holds running order counters for one algo: how many buy and sell orders were placed, the
 * quantity still working on each side, and the total long and short quantity. It does no
 * bookkeeping of its own. The trading API reads each value, adjusts it and writes it back through
 * the setters. Release sets every counter to zero before the base release, and a repeated call
 * returns early.
 */
package CVS.H.order.bridge;

import CVS.LifecycleObject;

import qst.trading.bridge.IOverview;

/**
 * IOverview implementation
 */
public class OverviewStats extends LifecycleObject implements IOverview {

    private int nrBuys;
    private int nrSells = 0;
    /**
     * Longs and shorts grow separately and are never netted here. offsetPositions compares them to
     * find the open difference.
     */
    private long qtyTotalLongs;
    private long qtyTotalShorts;
    private long qtyWorkingSells;
    private long qtyWorkingBuys;

    /**
     * Default constructor
     */
    public OverviewStats() {
        this.nrBuys = 0;
        this.qtyTotalShorts = 0;
        this.qtyTotalLongs = 0;
        this.qtyWorkingSells = 0;
        this.qtyWorkingBuys = 0;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        
        this.nrSells = 0;
        this.nrBuys = 0;
        this.qtyTotalShorts = 0;
        this.qtyTotalLongs = 0;
        this.qtyWorkingSells = 0;
        this.qtyWorkingBuys = 0;
        
        super.release();
    }
	
	public int nrBuys() {
		return this.nrBuys;
	}

	public void setNrBuys(int nrBuys) {
		this.nrBuys = nrBuys;
	}

	public int nrSells() {
		return this.nrSells;
	}

	public void setNrSells(int nrSells) {
		this.nrSells = nrSells;
	}

	@Override
	public long qtyTotalLongs() {
		return this.qtyTotalLongs;
	}

	public void setQtyTotalLongs(long qtyTotalLongs) {
		this.qtyTotalLongs = qtyTotalLongs;
	}

	@Override
	public long qtyTotalShorts() {
		return this.qtyTotalShorts;
	}

	public void setQtyTotalShorts(long qtyTotalShorts) {
		this.qtyTotalShorts = qtyTotalShorts;
	}

	public long qtyWorkingBuys() {
		return this.qtyWorkingBuys;
	}

	public void setQtyWorkingBuys(long qtyWorkingBuys) {
		this.qtyWorkingBuys = qtyWorkingBuys;
	}

	public long qtyWorkingSells() {
		return this.qtyWorkingSells;
	}

	public void setQtyWorkingSells(long qtyWorkingSells) {
		this.qtyWorkingSells = qtyWorkingSells;
	}
}
