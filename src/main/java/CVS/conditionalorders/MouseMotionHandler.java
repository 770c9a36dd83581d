package CVS.conditionalorders;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Objects;

/**
 * Updates the hit history table's tooltip as the mouse moves over it.
 */
class MouseMotionHandler extends MouseMotionAdapter {
    final HitHistoryDialog dialog;

    MouseMotionHandler(HitHistoryDialog dialog) {
        super();
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        dialog.updateTooltip(e);
    }
}
