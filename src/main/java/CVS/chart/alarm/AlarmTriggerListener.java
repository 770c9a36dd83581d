package CVS.chart.alarm;

/**
 * Listener for chart alarm trigger and consume events.
 */
public interface AlarmTriggerListener {

	/**
	 * Called when an alarm from Charts is triggered
	 */
	public void onTriggered(ChartAlarm activeAlarm);
	
	/**
	 * Called when an alarm from Charts is consumed
	 * and its state is set back to IDLE
	 */
	public void onConsumed(ChartAlarm idleAlarm);
}
