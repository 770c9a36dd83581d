/*
 * Task carrying a boolean that, when run, is passed to the order entry panel's loadGrid; the owner
 * must be non-null.
 */
package CVS.orderentry5;

import CVS.util.RunnableTask;

import java.util.Objects;

class SetEnabledAction extends RunnableTask {

    final boolean flag;
    final OrderEntryPanel owner;

    SetEnabledAction(OrderEntryPanel owner, boolean flag) {
        this.flag = flag;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.loadGrid(flag);
    }
}
