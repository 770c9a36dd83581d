package CVS.alarms;

/**
 * Receives alarms.
 */
public interface AlarmListener
{
    /**
     * Called with an alarm
     * @param alarm Reference to the alarm
     */
    void onAlarm(EmailNotification alarm);
}
