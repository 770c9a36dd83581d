package CVS.hub.testsettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Passes the command of each field and checkbox action of an HttpProxyPane to the pane.
 */
class ActionHandler implements ActionListener {
    final HttpProxyPane owner;

    ActionHandler(final HttpProxyPane owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        owner.onAction(e.getActionCommand());
    }
}
