package CVS.alarms;

/**
 * TradeSizeAlarms implements this to pass triggers on to its handler.
 */
public interface AlarmListener4 {
	/**
	 * Called whenever a trade size alarm trigger condition is satisfied.
	 * 
	 * @param alarm
	 *            the triggering alarm
	 * @param value
	 *            the last trade size
	 * @param time
	 *            the trigger time
	 */
	void onTrigger(TradeSizeAlarm alarm, long value, long time);
}
