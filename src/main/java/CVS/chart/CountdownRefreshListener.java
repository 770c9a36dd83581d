package CVS.chart;

import java.util.Objects;
import java.util.Vector;

/**
 * Restarts the owner's countdown only on updates to the last point or a batch of points. Every
 * other event is ignored.
 */
class CountdownRefreshListener implements DataSetListener {
	final BarCloseCountdown owner;
	
	CountdownRefreshListener(BarCloseCountdown owner){
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void onContractUpdated() {
		//Do nothing
	}

	@Override
	public void onChartPointUpdated(PriceBar updatedPoint) {
		//Do nothing
	}

	@Override
	public void onChartPointAdded(PriceBar updatedPoint) {
		//Do nothing
	}


	@Override
	public void onChartPointsAdded(Vector addedPoints) {
		//Do nothing
		
	}

	@Override
	public void onChartPointsRemoved(Vector removedPoints) {
		//Do nothing
		
	}

	@Override
	public void onChartPointRemoved(PriceBar removedPoint) {
		//Do nothing
		
	}

	/**
	 * Safe on every tick, because startTimer does nothing while a timer is running.
	 */
	@Override
	public void onLastPointUpdated(PriceBar updatedPoint) {
		// Refresh the Timer
		owner.refresh();
	}

	@Override
	public void onChartPointsUpdated(Vector updatedPoints) {
		// Refresh the Timer
		owner.refresh();
	}

}
