package CVS.hub.testsettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Passes the checkbox actions of a TestingSettingsPanel to the panel.
 */
class LogsTestActionListener implements ActionListener {
    final TestingSettingsPanel owner;

    LogsTestActionListener(final TestingSettingsPanel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        owner.handleAction(e);
    }
}
