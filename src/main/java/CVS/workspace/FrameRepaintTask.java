package CVS.workspace;

import CVS.util.RunnableTask;

/**
 * After a frame is selected, gives the focus back to its content and repaints the frame.
 */
class FrameRepaintTask extends RunnableTask
{
    final ContentFrame frame;

    FrameRepaintTask(ContentFrame frame)
    {
        this.frame = frame;
    }

    @Override
    protected void execute()
    {
        AbstractContentPane content = frame.content;
        if (content != null && frame.isSelected())
        {
            content.restoreFocus();
        }
        frame.repaint();
    }
}
