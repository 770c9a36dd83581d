package CVS.ComponentsV2.window;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Catches the opening and closing events of our
 * enclosing frame window.
 */
class FrameWindowListener extends WindowAdapter
{
    final ContentFrame frame;
    
    FrameWindowListener(ContentFrame cf)
    {
        super();
        frame = cf;
    }
    
    @Override
    public void windowOpened(WindowEvent e)
    {
        frame.notifyOpened();
    }

    /**
     * onClosed fires when a close is requested, not when the frame is hidden in code.
     */
    @Override
    public void windowClosing(WindowEvent e)
    {
        frame.notifyClosed();
    }
}
