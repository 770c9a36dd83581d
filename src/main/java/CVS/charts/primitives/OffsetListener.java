package CVS.charts.primitives;

import CVS.chart.DataSetListener;
import CVS.chart.PriceBar;

import java.util.Objects;
import java.util.Vector;

/**
 * Listens to the changes in the data set and, accordingly, calls the onPointsChanged() method to update the 
 * chart offset.
 */
class OffsetListener implements DataSetListener {
	/**
	 * Only removals, single-point updates and batch additions trigger a recalculation.
	 */
	final CoordinatesOffset offset;
	
	OffsetListener(CoordinatesOffset offset){
		
		// A null offset fails at construction rather than on the first event.
		Objects.requireNonNull(offset);
		this.offset = offset;
	}

	@Override
	public void onChanged() {
		
		// completely unneeded.
	}

	@Override
	public void onBarReplaced( PriceBar bar ) {
		
		// completely unneeded.
	}

	@Override
	public void onBarRemoved( PriceBar bar ) {
		
		offset.onPointsChanged();
	}

	@Override
	public void onBarUpdated( PriceBar bar ) {
		
		offset.onPointsChanged();
	}

	@Override
	public void onBarsUpdated( Vector points ) {
		
		// completely unneeded.
	}

	@Override
	public void onBarsAdded( Vector points ) {
		
		offset.onPointsChanged();
	}

	@Override
	public void onBarsRemoved( Vector points ) {
		
		offset.onPointsChanged();
	}

	/**
	 * Single additions, last-point updates, batch updates and resets leave the offset untouched.
	 */
	@Override
	public void onBarAdded( PriceBar bar ) {
		
		// completely unneeded.
	}
	
}
