package CVS.workspace;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Keeps a frame and an auto-arrange flag and hands both to the desktop's updateFrameAsync when
 * run. Only the owner is checked for null.
 */
class ReleaseWindowTaskAlt extends RunnableTask {

    final ContentFrame w;
    final boolean autoArrange;
    final WorkspaceDesktop owner;

    ReleaseWindowTaskAlt(WorkspaceDesktop owner, ContentFrame w, boolean autoArrange) {

        this.w = w;
        this.autoArrange = autoArrange;

        Objects.requireNonNull(owner);

        this.owner = owner;
    }

    @Override
    protected void execute() {

        owner.updateFrameAsync(w, autoArrange);
    }
}
