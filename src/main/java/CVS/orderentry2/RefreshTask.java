package CVS.orderentry2;

import CVS.util.ScheduledTask;

/**
 * Merges refresh requests: markPending sets a flag, and execute refreshes only when the flag is
 * set.
 */
class RefreshTask extends ScheduledTask {
    private boolean pending;
    final ContingencyPanel owner;

    RefreshTask(ContingencyPanel contingencyPanel) {
        this.owner = contingencyPanel;
    }

    public synchronized void markPending() {
        this.pending = true;
    }

    @Override // CVS.util.ScheduledTask
    public synchronized void execute() {
        if (!this.pending) {
            return;
        }
        // Cleared before refreshing, under the same lock as markPending. A mark arriving during a
        // refresh waits and then triggers another refresh.
        this.pending = false;
        this.owner.refreshContingencies();
    }
}
