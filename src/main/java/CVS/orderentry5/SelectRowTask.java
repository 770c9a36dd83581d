/*
 * Task that switches the leg panel to the leg type captured at construction; the type may be null,
 * the owner may not.
 */
package CVS.orderentry5;

import CVS.util.RunnableTask;

import java.util.Objects;

class SelectRowTask extends RunnableTask {

    final LegType row;
    final OrderLegPanel owner;

    SelectRowTask(OrderLegPanel owner, LegType row) {
        this.row = row;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.setMode(row);
    }
}
