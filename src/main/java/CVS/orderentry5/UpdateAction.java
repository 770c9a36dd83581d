/*
 * Task that, when run, makes the order entry panel recompute its frame height; the panel must be
 * non-null.
 */
package CVS.orderentry5;

import CVS.util.RunnableTask;

import java.util.Objects;

class UpdateAction extends RunnableTask {

    final OrderEntryPanel owner;

    UpdateAction(OrderEntryPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.updateFrameHeight();
    }
}
