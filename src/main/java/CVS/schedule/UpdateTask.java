package CVS.schedule;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * An internal task that updates the timestamps of a session tracker.
 */
class UpdateTask extends ScheduledTask {

    final SessionTracker owner;

    /**
     * Each task runs once. updateTimes attaches the next task itself.
     */
    UpdateTask(final SessionTracker owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    /**
     * Updates the timestamps and schedules a new event time.
     */
    @Override
    public void execute() {
        owner.updateTimes();
    }
}
