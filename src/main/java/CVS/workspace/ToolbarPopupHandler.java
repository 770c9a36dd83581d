package CVS.workspace;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Opens the main toolbar's context menu (Customize, and video help once asked for) on a right
 * click on the toolbar or one of its buttons.
 */
class ToolbarPopupHandler extends MouseAdapter {

    final WorkspacesFrame frame;

    ToolbarPopupHandler(WorkspacesFrame frame) {
        this.frame = Objects.requireNonNull(frame);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON3)
            frame.showToolbarPopup(e);
    }
}
