package CVS.alarms;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Represents a periodic save operation that triggers scheduled persistence of alarm data.
 */
class PeriodicSaveTask extends ScheduledTask {
  final AlarmManager owner;

  /**
   * Constructs a new periodic save task.
   *
   * @param owner the owning manager responsible for saving scheduled alarms
   */
  PeriodicSaveTask(AlarmManager owner) {
    super();

    // Rejecting null here makes a missing owner fail at construction instead of later, when the
    // scheduler first runs the task.
    Objects.requireNonNull(owner);

    this.owner = owner;
  }

  /**
   * Executes the periodic save operation.
   */
  @Override
  public void execute() {
    this.owner.scheduleAutoSave();
  }
}
