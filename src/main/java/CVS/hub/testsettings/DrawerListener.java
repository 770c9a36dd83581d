package CVS.hub.testsettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Passes the override checkbox actions of a HubTestPane to the pane.
 */
class DrawerListener implements ActionListener {
    final HubTestPane owner;

    DrawerListener(final HubTestPane owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        owner.onOverrideAction(e);
    }
}
