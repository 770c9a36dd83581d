/*
 * Task that shows or hides the order entry panel's summary according to the flag captured at
 * construction; the owner must be non-null.
 */
package CVS.orderentry5;

import CVS.util.RunnableTask;

import java.util.Objects;

class SetFlagAction extends RunnableTask {

    final boolean flag;
    final OrderEntryPanel owner;

    SetFlagAction(OrderEntryPanel owner, boolean flag) {
        this.flag = flag;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.setSummaryVisible(flag);
    }
}
