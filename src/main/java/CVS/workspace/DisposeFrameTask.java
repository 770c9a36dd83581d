/*
 * Defers dispose on an ExternalFrame until a task runner executes it. The frame is null-checked at
 * construction.
 */
package CVS.workspace;

import CVS.util.RunnableTask;
import java.util.Objects;

class DisposeFrameTask extends RunnableTask {

    final ExternalFrame frame;

    DisposeFrameTask(ExternalFrame frame) {
        Objects.requireNonNull(frame);
        this.frame = frame;
    }

    @Override
    public void execute() {
        frame.dispose();
    }

}
