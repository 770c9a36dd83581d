package CVS.ComponentsV2.window;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Intentional package level access.
 * Catches the opening and closing events of our
 * enclosing dialog window.
 */
class DialogWindowListener extends WindowAdapter
{
    final ContentDialog dialog;
    
    /**
     * Standard constructor fully sets immutable reference.
     * @param cd
     */
    DialogWindowListener(ContentDialog cd)
    {
        super();
        dialog = cd;
    }
    
    @Override
    public void windowOpened(WindowEvent e)
    {
        dialog.notifyOpened();
    }

    /**
     * Really called on the window closing.
     */
    @Override
    public void windowClosing(WindowEvent e)
    {
        // Listeners get onClosed when a close is requested. A dialog hidden or disposed in code
        // does not fire windowClosing, so no onClosed is sent.
        dialog.notifyClosed();
    }
}
