/*
 * Task that asks its LadderTablePanel to recompute its layout when run.
 */
package CVS.contractview;

import java.util.Objects;

class ViewRefreshTask extends CVS.util.RunnableTask {
    final LadderTablePanel owner;

    ViewRefreshTask(LadderTablePanel owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    /**
     * Delegates to updateLayout on whatever thread runs the task.
     */
    @Override
    protected void execute() {
        owner.updateLayout();
    }
}
