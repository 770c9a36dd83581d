/*
 * Periodic task that turns two owner flags into work: dirty queues a RefreshTask on the DOM
 * context, and needsRebuild calls refreshRows directly. Each flag is cleared before its work runs,
 * so a flag set again meanwhile is handled on a later run.
 */
package CVS.q.q.depthofmarket;

import CVS.util.ContextRegistry;
import CVS.util.ScheduledTask;

import java.util.Objects;

class DomPoller extends ScheduledTask {

    final DepthOfMarketTableModel owner;
    /**
     * Most recent submitted task; a new one is made only when none exists or this one has started
     * executing.
     */
    private RefreshTask task;

    DomPoller(DepthOfMarketTableModel o) {
        super();
        Objects.requireNonNull(o);
        owner = o;
    }

    @Override
    public void execute() {
        if (owner.dirty) {
            owner.dirty = false;

            // a new task is only queued once the previous one has run
            if (task == null || task.isPending()) {
                task = new RefreshTask(owner);
                ContextRegistry.getOrCreateInstance().getContext("DOM").submit(task);
            }
        }

        if (owner.needsRebuild) {
            owner.needsRebuild = false;
            owner.refreshRows();
        }
    }
}
