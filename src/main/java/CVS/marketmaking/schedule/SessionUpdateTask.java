package CVS.marketmaking.schedule;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Refresh status task
 */
/*unit*/ class SessionUpdateTask extends ScheduledTask {
    /*unit*/ final SessionStatusMonitor owner;

    SessionUpdateTask(SessionStatusMonitor owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }


    /**
     * Runs on every 100 ms tick set up by the monitor.
     */
    @Override
    public void execute() {
        owner.refreshStatus();
    }
}
