/*
 * Scheduled task whose execute calls FuturesTableModel.refreshTick; the model schedules it on its
 * OPT timer group.
 */
package CVS.options.chain;

import CVS.util.ScheduledTask;

import java.util.Objects;

class RefreshTask extends ScheduledTask {
    final FuturesTableModel owner;

    RefreshTask(FuturesTableModel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void execute() {
        this.owner.refreshTick();
    }
}
