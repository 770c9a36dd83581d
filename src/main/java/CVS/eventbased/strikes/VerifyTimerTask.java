package CVS.eventbased.strikes;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * The VerifyTimerTask is a scheduled task that periodically runs the tasks registered with its scheduler.
 */
class VerifyTimerTask extends ScheduledTask {

    /**
     * The timer scheduler that owns this timer.
     */
    final VerifyScheduler owner;

    /**
     * Build a timer task that runs the verification tasks of the scheduler.
     *
     * @param owner the scheduler that owns the task.
     */
    VerifyTimerTask(final VerifyScheduler owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        // Every tick delegates to the owning scheduler. The owner is fixed at construction and is
        // never null.
        owner.runTasks();
    }
}
