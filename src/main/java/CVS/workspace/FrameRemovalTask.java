package CVS.workspace;

import CVS.util.RunnableTask;

import java.awt.Container;

/**
 * Takes a released frame, and its desktop icon, out of the desktop.
 */
class FrameRemovalTask extends RunnableTask
{
    final ContentFrame frame;

    FrameRemovalTask(ContentFrame frame)
    {
        this.frame = frame;
    }

    @Override
    protected void execute()
    {
        Container parent = frame.getParent();
        if (parent != null)
        {
            parent.remove(frame);
            parent.repaint();
        }
        if (frame.getDesktopIcon() != null && frame.getDesktopIcon().getParent() != null)
        {
            Container iconParent = frame.getDesktopIcon().getParent();
            iconParent.remove(frame.getDesktopIcon());
            iconParent.repaint();
        }
        frame.removeAll();
    }
}
