package CVS.workspace;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JSplitPane;

/**
 * While a divider of the shortcuts dialog is dragged, its location is stored as the bar width,
 * which moves the other divider along.
 */
class DividerDragListener extends MouseMotionAdapter
{
    final DesktopShortcutsDialog owner;
    final JSplitPane splitPane;

    DividerDragListener(DesktopShortcutsDialog owner, JSplitPane splitPane)
    {
        this.owner = owner;
        this.splitPane = splitPane;
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
        owner.storeBarWidth(splitPane.getDividerLocation());
    }
}
