package CVS.workspace;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Clicks on a connection panel's reconnect button reset the connection. The button is enabled
 * only while the connection is down, so clicks on a disabled button are ignored.
 */
class ReconnectMouseHandler extends MouseAdapter {

    final ConnectionStatusPanel owner;

    ReconnectMouseHandler(ConnectionStatusPanel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        Object source = e.getSource();
        if (source instanceof Component && !((Component) source).isEnabled())
            return;
        if (e.getButton() == MouseEvent.BUTTON1 && !owner.canClose())
            owner.reset();
    }
}
