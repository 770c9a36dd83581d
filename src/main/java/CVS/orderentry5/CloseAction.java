/*
 * Task that, when run, asks the order entry panel given at construction to refresh its layout; the
 * panel must be non-null.
 */
package CVS.orderentry5;

import CVS.util.RunnableTask;

import java.util.Objects;

class CloseAction extends RunnableTask {

    final OrderEntryPanel owner;

    CloseAction(OrderEntryPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.refreshLayout();
    }
}
