/*
 * Worker thread task whose work step asks the given workspace desktop to reload its frames; the
 * owning pane is only null-checked.
 */
package CVS.workspace;

import java.util.Objects;

class FrameRefreshTask extends CVS.util.WorkerThread
{
    FrameRefreshTask(WorkspacesPane parent, WorkspaceDesktop desktop)
    {
        super();
        this.desktop = desktop;
        Objects.requireNonNull(parent);
    }

    @Override
    public void doWork()
    {
        this.desktop.reloadFrames();
    }

    final WorkspaceDesktop desktop;
}
