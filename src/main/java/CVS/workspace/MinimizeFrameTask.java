package CVS.workspace;

import CVS.util.ErrorReporter;

/**
 * Shows a frame of a desktop: an iconified frame is restored, then the frame is brought to the
 * front and selected.
 */
class MinimizeFrameTask extends FrameBinding
{
    final WorkspaceDesktop owner;

    MinimizeFrameTask(WorkspaceDesktop owner, ContentFrame frame)
    {
        super(owner, frame);
        this.owner = owner;
    }

    @Override
    protected void execute()
    {
        ContentFrame frame = getFrame();
        if (frame.isReleased())
        {
            return;
        }
        if (frame.isIcon())
        {
            frame.iconify(false);
        }
        frame.setVisible(true);
        frame.moveToFront();
        try
        {
            frame.setSelected(true);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "select frame " + frame.getTitle());
        }
    }
}
