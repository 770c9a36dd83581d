/*
 * Task that, when run, tells the order entry panel to end its legs configuration; the panel must
 * be non-null.
 */
package CVS.orderentry5;

import CVS.util.RunnableTask;

import java.util.Objects;

class ResetAction extends RunnableTask {

    final OrderEntryPanel owner;

    ResetAction(OrderEntryPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.endLegsConfig();
    }
}
