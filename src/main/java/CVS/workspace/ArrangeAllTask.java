package CVS.workspace;

import CVS.util.RunnableTask;

/**
 * Auto-arranges all the frames of a desktop; with useNewPositions the frames are matched to the
 * slots by their position.
 */
class ArrangeAllTask extends RunnableTask
{
    final WorkspaceDesktop owner;
    final boolean useNewPositions;

    ArrangeAllTask(WorkspaceDesktop owner, boolean useNewPositions)
    {
        this.owner = owner;
        this.useNewPositions = useNewPositions;
    }

    @Override
    protected void execute()
    {
        owner.arrangeFrames(useNewPositions);
    }
}
