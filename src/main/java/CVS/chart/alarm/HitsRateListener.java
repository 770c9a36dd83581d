package CVS.chart.alarm;

/**
 * Listener for hits rate changes
 */
public interface HitsRateListener {

	/**
	 * Called only when setHitsRate() receives a value different from the current one.
	 */
	void onHitsRateChanged(int newHitsRate);
	
}
