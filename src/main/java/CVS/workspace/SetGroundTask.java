package CVS.workspace;

import CVS.util.Task;

/**
 * Moves one frame of a desktop to the front or the back layer.
 */
class SetGroundTask implements Task
{
    final WorkspaceDesktop owner;
    final ContentFrame frame;
    final ColorTarget target;

    SetGroundTask(WorkspaceDesktop owner, ContentFrame frame, ColorTarget target)
    {
        this.owner = owner;
        this.frame = frame;
        this.target = target;
    }

    @Override
    public String getName()
    {
        return "Set layer " + target + " of " + frame.getTitle();
    }

    @Override
    public void execute()
    {
        frame.setLayer(target);
    }
}
