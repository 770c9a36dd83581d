/*
 * Defers dispose on an ExternalFrame2 until a task runner executes it. The owner is null-checked
 * at construction.
 */
package CVS.workspace;

import CVS.util.RunnableTask;
import java.util.Objects;

class DisposeTask extends RunnableTask {

    final ExternalFrame2 owner;

    DisposeTask(ExternalFrame2 owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.dispose();
    }

}
