/*
 * Defers an applyExtendedState call on an ExternalFrame2, using an index fixed at construction. A
 * null owner fails in the constructor.
 */
package CVS.workspace;

import CVS.util.RunnableTask;
import java.util.Objects;

class ApplyIndexTask extends RunnableTask {

    final int index;
    final ExternalFrame2 owner;

    ApplyIndexTask(ExternalFrame2 owner, int index) {
        this.index = index;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.applyExtendedState(index);
    }

}
