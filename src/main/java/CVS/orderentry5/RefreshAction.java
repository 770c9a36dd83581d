package CVS.orderentry5;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task that calls the owner's rebuildButtons when run; the owner must be non-null.
 */
class RefreshAction extends RunnableTask {

    final OrderEntryPanel owner;

    RefreshAction(OrderEntryPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.rebuildButtons();
    }
}
