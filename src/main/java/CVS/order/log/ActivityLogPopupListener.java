/*
 * Shows the log table's copy menu at the pointer when the right mouse button is pressed on the
 * table. The window leaves that menu null when FeatureGate.hasBothFlagsA() is false, and then
 * nothing appears.
 */
package CVS.order.log;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Objects;

class ActivityLogPopupListener extends MouseListenerAdapter {
    
    final ActivityArchiveWindow window;

    ActivityLogPopupListener(ActivityArchiveWindow window) {
        super();
        Objects.requireNonNull(window);
        this.window = window;
    }

    @Override
    public void handlePressed(MouseEvent e) {
        int modifier = e.getButton();

        if (modifier == MouseEvent.BUTTON3) {
            if (this.window.activityLogPopupMenu != null) {
                this.window.activityLogPopupMenu.show((Component) e.getSource(), e.getX(), e.getY());
            }
        }
    }

}
