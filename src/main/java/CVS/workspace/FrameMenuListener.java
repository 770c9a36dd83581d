package CVS.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the commands of a title bar's popup menu items to the title pane.
 */
class FrameMenuListener implements ActionListener
{
    final InternalFrameTitlePane owner;

    FrameMenuListener(InternalFrameTitlePane owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        owner.handleAction(e.getActionCommand());
    }
}
