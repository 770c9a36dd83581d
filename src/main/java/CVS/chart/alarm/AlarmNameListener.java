package CVS.chart.alarm;

/** 
 * Listener notified when chart alarms are added, removed or replaced.
 */
public interface AlarmNameListener {

	/** 
	 * Called when an alarm is added, removed or replaced in Charts
	 * 
	 * @param alarmName
	 */
	public void onAlarmNameChanged(String alarmName);
	
}
