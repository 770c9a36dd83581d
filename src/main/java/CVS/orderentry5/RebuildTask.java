/*
 * Task that, when run, has its leg panel update the visibility of its open/close controls; the
 * panel must be non-null.
 */
package CVS.orderentry5;

import CVS.util.RunnableTask;

import java.util.Objects;

class RebuildTask extends RunnableTask {

    final OrderLegPanel owner;

    RebuildTask(OrderLegPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.updateOpenCloseVisibility();
    }
}
