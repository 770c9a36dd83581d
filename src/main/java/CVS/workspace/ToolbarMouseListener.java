package CVS.workspace;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Shows the context menu of an external workspace's toolbar panel. The menu is offered on the
 * platform's popup trigger, which is a press on some systems and a release on others.
 */
class ToolbarMouseListener extends MouseAdapter {

    final ExternalWorkspace owner;

    ToolbarMouseListener(ExternalWorkspace owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger())
            owner.showContextMenu(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger())
            owner.showContextMenu(e);
    }
}
