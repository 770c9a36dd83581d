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
	public void onReset() {
		
		// completely unneeded.
	}

	@Override
	public void onLastPointUpdated( PriceBar bar ) {
		
		// completely unneeded.
	}

	@Override
	public void onPointRemoved( PriceBar bar ) {
		
		offset.onPointsChanged();
	}

	@Override
	public void onPointUpdated( PriceBar bar ) {
		
		offset.onPointsChanged();
	}

	@Override
	public void onPointsUpdated( Vector points ) {
		
		// completely unneeded.
	}

	@Override
	public void onPointsAdded( Vector points ) {
		
		offset.onPointsChanged();
	}

	@Override
	public void onPointsRemoved( Vector points ) {
		
		offset.onPointsChanged();
	}

	/**
	 * Single additions, last-point updates, batch updates and resets leave the offset untouched.
	 */
	@Override
	public void onPointAdded( PriceBar bar ) {
		
		// completely unneeded.
	}
	
}
