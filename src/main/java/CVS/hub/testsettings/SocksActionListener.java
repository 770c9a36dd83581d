package CVS.hub.testsettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Passes the command of each field and checkbox action of a SocksProxyPane to the pane.
 */
class SocksActionListener implements ActionListener {
    final SocksProxyPane owner;

    SocksActionListener(final SocksProxyPane owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        owner.updateEnabledState(e.getActionCommand());
    }
}
