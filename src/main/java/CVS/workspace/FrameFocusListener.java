package CVS.workspace;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Follows the activation of an internal frame: the title bar shows the focus and the frame's
 * active state is set; the close request from the window system closes the frame.
 */
class FrameFocusListener extends InternalFrameAdapter
{
    final ContentFrame frame;

    FrameFocusListener(ContentFrame frame)
    {
        this.frame = frame;
    }

    @Override
    public void internalFrameActivated(InternalFrameEvent e)
    {
        frame.setTitleBarFocus(true);
        frame.setActiveSynchronized(true);
    }

    @Override
    public void internalFrameDeactivated(InternalFrameEvent e)
    {
        frame.setTitleBarFocus(false);
        frame.setActiveSynchronized(false);
    }

    @Override
    public void internalFrameClosing(InternalFrameEvent e)
    {
        frame.closeFrame("window close", true);
    }
}
