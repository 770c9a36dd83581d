package CVS.order.entry4;

import CVS.util.RunnableTask;

import java.util.Objects;

/** 
 * Task that repacks the parent of a panel.
 */
class ResetAction extends RunnableTask {

    final ContingencyEntryPanel owner;

    /**
     * Fails at construction if the panel is null, not later when the task runs.
     */
    ResetAction(ContingencyEntryPanel s) {
        Objects.requireNonNull(s);
        this.owner = s;
    }

    /**
     * Calls owner.repackParent.
     */
    @Override
    protected void execute() {
        owner.repackParent();
    }
}
