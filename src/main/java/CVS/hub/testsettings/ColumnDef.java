package CVS.hub.testsettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Passes the command of each field, radio and checkbox action of a ServerSettingsPane to the pane.
 */
class ColumnDef implements ActionListener {
    final ServerSettingsPane owner;

    ColumnDef(final ServerSettingsPane owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        owner.handleAction(e.getActionCommand());
    }
}
