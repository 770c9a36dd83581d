package CVS.workspace;

import CVS.util.Task;

/**
 * Reloads the content of one frame of a desktop.
 */
class ReloadFrameTask implements Task
{
    final WorkspaceDesktop owner;
    final WorkspaceFrame frame;

    ReloadFrameTask(WorkspaceDesktop owner, WorkspaceFrame frame)
    {
        this.owner = owner;
        this.frame = frame;
    }

    @Override
    public String getName()
    {
        return "Reload " + frame.getTitle();
    }

    @Override
    public void execute()
    {
        frame.updateContent();
    }
}
