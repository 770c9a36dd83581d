package CVS.orderentry.notifications;

import CVS.ComponentsV2.ComponentButton;
import CVS.events.NoOpParkCareListener;
import CVS.orderentry4.ConnectionStatusView;
import CVS.i18n.Messages;
import CVS.r.order.AccountDescriptor;
import CVS.order.ConnectionState;
import CVS.order.text.OrderTextFormatter;
import CVS.util.ThreadSupport;

import java.util.Objects;

/** Listens for connection status updates */
class ConnectionStatusListener extends NoOpParkCareListener {

    /** The internal connection status view */
    final ConnectionStatusView panel;
    
    /** The connect button */
    final ComponentButton connectButton;
    
    /** Creates the ConnectionStatusListener
     * 
     * @param parent  Parent properties instance for this action listener
     * @param status  Connection status panel to be updated
     * @param button  Button handling connection/disconnect login
     */
    ConnectionStatusListener(OrderEntryProperties parent, ConnectionStatusView status, ComponentButton button) {
        super();
        this.panel = status;
        this.connectButton = button;
        Objects.requireNonNull(parent);
    }

    /** @see NoOpParkCareListener#fireConnectionStatusUpdated(AccountDescriptor) */
    @Override
    public void fireConnectionStatusUpdated(AccountDescriptor status) {
        // A null status throws here, before the thread check.
        ConnectionState state = status.getKind();
        // The view and button are touched only on the event thread. From any other thread the same
        // update is posted there, and this method runs again.
        if (ThreadSupport.isOnEventThread()) {
            this.panel.setStatus(state);
            // When connected or disconnected, the button offers the opposite action. Any other
            // state disables it and shows the state's text.
            if (state == ConnectionState.CONNECTED) {
                this.connectButton.setEnabled(true);
                this.connectButton.setText(Messages.getMessage("OrderEntry", "Disconnect"));
            } else if (state == ConnectionState.DISCONNECTED) {
                this.connectButton.setEnabled(true);
                this.connectButton.setText(Messages.getMessage("OrderEntry", "Connect"));
            } else {
                this.connectButton.setEnabled(false);
                this.connectButton.setText(OrderTextFormatter.describeConnectionState(state));
            }
        } else {
            ThreadSupport.invokeLater(new ConnectionStatusUpdate(this, status));
        }
    }
}
