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
	public void onChanged() {
		//Do nothing
	}

	@Override
	public void onBarUpdated(PriceBar updatedPoint) {
		//Do nothing
	}

	@Override
	public void onBarAdded(PriceBar updatedPoint) {
		//Do nothing
	}


	@Override
	public void onBarsAdded(Vector addedPoints) {
		//Do nothing
		
	}

	@Override
	public void onBarsRemoved(Vector removedPoints) {
		//Do nothing
		
	}

	@Override
	public void onBarRemoved(PriceBar removedPoint) {
		//Do nothing
		
	}

	/**
	 * Safe on every tick, because startTimer does nothing while a timer is running.
	 */
	@Override
	public void onBarReplaced(PriceBar updatedPoint) {
		// Refresh the Timer
		owner.refresh();
	}

	@Override
	public void onBarsUpdated(Vector updatedPoints) {
		// Refresh the Timer
		owner.refresh();
	}

}
