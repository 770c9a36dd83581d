/*
 * Runs one WorkspaceFrame's updateContent as a named task. getName reads the frame title on each
 * call and returns "Reload " followed by that title.
 */
package CVS.workspace;

import CVS.util.Task;
import java.util.Objects;

class FrameReloadTask implements Task {

    private WorkspaceFrame frame;

    public FrameReloadTask(ExternalFrameManager frameManager, WorkspaceFrame frame) {
        Objects.requireNonNull(frameManager);
        this.frame = frame;
    }

    @Override
    public String getName() {
        return "Reload " + frame.getTitle();
    }

    @Override
    public void execute() {
        frame.updateContent();
    }

}
