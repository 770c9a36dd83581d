package CVS.workspace;

import CVS.util.ErrorReporter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A press on the frame's border selects the frame and brings it to the front.
 */
class FrameDragHandler extends MouseAdapter
{
    final ContentFrame frame;

    FrameDragHandler(ContentFrame frame)
    {
        this.frame = frame;
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        try
        {
            if (!frame.isSelected())
            {
                frame.setSelected(true);
            }
            frame.moveToFront();
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "select frame on press");
        }
    }
}
