package ladder.chart;

/**
 * Called by ChartData. A throwing listener is reported and the others still run.
 */
public interface ChartDataListener {

	/**
	 * Fired on initialization
	 * @param data	The updated data
	 */
	void onInitialized(ChartData data);
	
	/**
	 * Fired when data is updated
	 * @param data	The updated data
	 */
	void onUpdated(ChartData data);
}
