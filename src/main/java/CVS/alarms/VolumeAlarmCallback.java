package CVS.alarms;

/**
 * Callbacks in the client space used by volume alarms
 */
public interface VolumeAlarmCallback
{
	/**
	 * Receives the volume that met the condition and the subscription timestamp "ts".
	 */
	public abstract void onTrigger(VolumeAlarm alarm, long value, long timestamp );
}
