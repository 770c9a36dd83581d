/*
 * Defers a removeAll call on an ExternalFrame2 until the task is executed. The owner is
 * null-checked when the task is built.
 */
package CVS.workspace;

import CVS.util.RunnableTask;
import java.util.Objects;

class RemoveAllComponentsTask extends RunnableTask {

    final ExternalFrame2 owner;

    RemoveAllComponentsTask(ExternalFrame2 owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.removeAll();
    }

}
