/*
 * Queued for non-PTS descriptor updates, and when run, calls the logo item's beginUpdate to
 * recompute visibility.
 */
package CVS.M.orderentry;

import CVS.util.RunnableTask;

import java.util.Objects;

class UpdateRefreshTask extends RunnableTask {
    UpdateRefreshTask(StatusRefreshListener owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.owner.beginUpdate();
    }

    final StatusRefreshListener owner;
}
