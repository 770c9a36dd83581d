/*
 * Single callback that receives the AlarmId of a reported change.
 */
package CVS.alarms;

public interface EmailChangeListener {
  void onChanged(AlarmId alarmId);
}
