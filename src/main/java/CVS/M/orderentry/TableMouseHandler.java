/*
 * Handles clicks on the alarms table. A single left click marks the first stored alarm as running
 * and removes it, and a single right click opens the alarms manager at the click point.
 */
package CVS.M.orderentry;

import CVS.alarms.EmailNotification;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Resets alarms
 */
class TableMouseHandler extends MouseAdapter {
    TableMouseHandler(AlarmsStatusItem owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON1) {
            // mark the first (selected) alarm as running and drop that row
            EmailNotification row = (EmailNotification) owner.alarmsStore.first();
            // With an empty store, the click changes nothing.
            if (row == null) return;
            row.setRunning(true);

            owner.alarmsStore.removeRange(0, 1);
        }
        // This is a separate test rather than an else, though a single click has only one button,
        // so at most one branch runs.
        if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON3) {
            owner.alarmsManager.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    final AlarmsStatusItem owner;
}
