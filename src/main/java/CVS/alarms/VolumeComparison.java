package CVS.alarms;

/**
 * Defines how to compare an alarm to a volume. For example, if the comparison is 'bigger than or equal to', then the
 * alarm triggers whenever the volume is equal to or bigger than the alarm.
 */
public enum VolumeComparison
{
	/***************************************************************************
	 * Trigger when the tick is bigger than the alarm.
	 */
	BIGGER,
	/***************************************************************************
	 * Trigger when the tick is bigger or equal to the alarm.
	 */
	BIGGER_EQUAL,
	/***************************************************************************
	 * Trigger when the tick is equal to the alarm.
	 */
	EQUAL;
}
