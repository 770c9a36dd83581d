package CVS.workspace;

import CVS.util.RunnableTask;

/**
 * Auto-arranges the frames of a desktop, keeping their current slots.
 */
class ArrangeFramesTask extends RunnableTask
{
    final WorkspaceDesktop owner;

    ArrangeFramesTask(WorkspaceDesktop owner)
    {
        this.owner = owner;
    }

    @Override
    protected void execute()
    {
        owner.arrangeFrames(false);
    }
}
