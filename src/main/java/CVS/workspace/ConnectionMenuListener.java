package CVS.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Runs the commands of the connection status item's popup menu.
 */
class ConnectionMenuListener implements ActionListener {

    final ConnectionStatusItem owner;

    ConnectionMenuListener(ConnectionStatusItem owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.handleCommand(e.getActionCommand());
    }
}
