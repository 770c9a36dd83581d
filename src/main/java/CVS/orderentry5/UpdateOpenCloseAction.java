/*
 * Task that, when run, calls the order entry panel's updateOpenClose; a null owner is rejected at
 * construction.
 */
package CVS.orderentry5;

import CVS.util.RunnableTask;

import java.util.Objects;

class UpdateOpenCloseAction extends RunnableTask {

    final OrderEntryPanel owner;

    UpdateOpenCloseAction(OrderEntryPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.updateOpenClose();
    }
}
