/*
 * A RunnableTask that hands a list's view to ContractsController.unregisterContracts and then
 * releases that list.
 */
package CVS.quoteboard;

import CVS.collections.ObjectList;
import CVS.util.RunnableTask;

import java.util.Objects;

class ApplyResultTask extends RunnableTask {
    private final ObjectList model;

    final ContractsController owner;
    public ApplyResultTask(ContractsController owner, ObjectList model) {
        this.owner = Objects.<ContractsController>requireNonNull(owner);
        this.model = model;
    }

    @Override
    public void execute() {
        // Unregistering runs before release so the controller gets the view while the list is
        // still unreleased.
        this.owner.unregisterContracts(this.model.getView());
        this.model.release();
    }
}
