/*
 * Captures a frame and an auto-arrange flag at construction and passes both to the desktop's
 * updateFrameAsync when executed. Only the owner is null-checked, so the frame may be null.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

import java.util.Objects;

class ReleaseWindowTask extends RunnableTask {

    final ContentFrame plate;
    final boolean autoArrange;
    final WorkspaceDesktop owner;

    ReleaseWindowTask(WorkspaceDesktop owner, ContentFrame frame, boolean autoArrange) {

        this.plate = frame;
        this.autoArrange = autoArrange;

        Objects.requireNonNull(owner);

        this.owner = owner;
    }

    @Override
    protected void execute() {

        owner.updateFrameAsync(plate, autoArrange);
    }
}
