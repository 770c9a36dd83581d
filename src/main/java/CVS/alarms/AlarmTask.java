package CVS.alarms;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Represents an active alarm task scheduled to trigger at a specific time.
 */
class AlarmTask extends ScheduledTask {
  private TimeAlarm alarm;
  final AlarmManager owner;

  /**
   * Constructs a new alarm task for the given manager.
   *
   * @param owner the manager instance that owns this task
   */
  AlarmTask(AlarmManager owner) {
    super();

    Objects.requireNonNull(owner);

    this.owner = owner;
  }

  /**
   * Associates a specific time alarm with this task.
   *
   * @param alarm the alarm to execute
   */
  public void setAlarm(TimeAlarm alarm) {
    this.alarm = alarm;
  }

  /**
   * Executes the alarm's trigger logic when the scheduled time is reached.
   */
  @Override
  public void execute() {
    // setAlarm must be called before the task runs; with no alarm set, this call throws.
    boolean dateTimeMatched = alarm.matchesAlarmTime(owner.dateFormat,
        owner.timeFormat);
    if (dateTimeMatched) {
      owner.context.handleTimeHit(alarm);
      alarm.startAlert();
      // Only alarms bound to a date are deselected and removed from the panel after firing;
      // any-date alarms stay listed for later matches.
      if (!alarm.isAnyDate()) {
        alarm.setSelected(false);
        AlarmPanel.getInstance().setTimeAlarmData(alarm);
      }
    }
  }
}
