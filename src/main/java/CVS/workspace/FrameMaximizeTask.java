package CVS.workspace;

import CVS.util.RunnableTask;

/**
 * Iconifies or restores a frame through the base internal frame behaviour.
 */
class FrameMaximizeTask extends RunnableTask
{
    final ContentFrame frame;
    final boolean minimized;

    FrameMaximizeTask(ContentFrame frame, boolean minimized)
    {
        this.frame = frame;
        this.minimized = minimized;
    }

    @Override
    protected void execute()
    {
        frame.applyIcon(minimized);
    }
}
