/*
 * Defers a removeAll call on an ExternalFrame until the task is executed. The frame is
 * null-checked at construction.
 */
package CVS.workspace;

import CVS.util.RunnableTask;
import java.util.Objects;

class RemoveAllTask extends RunnableTask {

    final ExternalFrame frame;

    RemoveAllTask(ExternalFrame frame) {
        Objects.requireNonNull(frame);
        this.frame = frame;
    }

    @Override
    public void execute() {
        frame.removeAll();
    }

}
