/*
 * Shows the sessions menu at the pointer on a right-button press over the list.
 * createSessionsPopupMenu always builds that menu, so no null check is needed here.
 */
package CVS.order.log;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Objects;

class SessionsPopupListener extends MouseListenerAdapter {
    
    final ActivityArchiveWindow window;

    SessionsPopupListener(ActivityArchiveWindow window) {
        super();
        Objects.requireNonNull(window);
        this.window = window;
    }

    @Override
    public void handlePressed(MouseEvent e) {
        int modifier = e.getButton();

        if(modifier == MouseEvent.BUTTON3 ) {
            window.sessionsPopupMenu.show((Component) e.getSource(), e.getX(), e.getY());
        }
    }
}
