package ladder.chart;

/**
 * Receives each value pushed by a BaseSource, on the thread that raised the change.
 */
public interface ValueListener {

	/**
	 * Fired when a value is changed
	 */
	void onValueChanged(double value);
}
