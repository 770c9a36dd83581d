/*
 * A RunnableTask that passes a list's view to ContractsController.registerContracts and then
 * releases the list.
 */
package CVS.quoteboard;

import CVS.collections.ObjectList;
import CVS.util.RunnableTask;

import java.util.Objects;

class ShowButtonTask extends RunnableTask {
    private final ObjectList model;

    final ContractsController owner;
    public ShowButtonTask(ContractsController owner, ObjectList model) {
        this.owner = Objects.<ContractsController>requireNonNull(owner);
        this.model = model;
    }

    @Override
    public void execute() {
        // Registration runs before release so the controller reads the view while the list is
        // still unreleased.
        this.owner.registerContracts(this.model.getView());
        this.model.release();
    }
}
