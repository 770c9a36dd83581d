package CVS.chart;

/**
 * Receives add and remove notifications from SeriesEventDispatcher.
 */
public interface SeriesListener {
	/**
	 * Called when a series was added.
	 *
	 * @param series that was added.
	 */
	void onSeriesAdded(AbstractIndicator series);

	/**
	 * Called when a series was removed.
	 *
	 * @param series that was removed.
	 */
	void onSeriesRemoved(AbstractIndicator series);
} // interface SeriesListener
