/*
 * Range listener that stores the new value and forwards it to the recenterer's inside-market
 * handler; release drops the recenterer reference.
 */
package CVS.ladder.view2;

import CVS.LifecycleObject;

class PriceSlider extends LifecycleObject implements RangeChangeListener {

    private double value;
    private PriceLadderRecenterer table;

    public PriceSlider(PriceLadderTable ladderTable, PriceLadderRecenterer optionsTable) {
	super();
	// The ladder table is only null-checked, while the recenterer is stored without a check.
	java.util.Objects.requireNonNull(ladderTable);
	this.table = optionsTable;
    }

    @Override
    public void release() {
	if (isReleased2()) {
	    return;
	}

	table= null;
	
	super.release();
    }

    @Override
    public void rangeChanged(double previous, double current) {
	value = current;
	table.onInsideMarketChanged(value);
    }

    public double getValue() {
	return value;
    }
}
