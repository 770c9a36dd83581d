/*
 * Reacts to each connection status update by reading the account's state and handing it to
 * SwingUtils in a ConnectionChangeTask marked large, which later delivers it to the owning
 * manager.
 */
package CVS.orderentry2;

import CVS.events.NoOpParkCareListener;
import CVS.order.ConnectionState;
import CVS.r.order.AccountDescriptor;
import CVS.util.SwingUtils;

import java.util.Objects;

class ConnectionListener extends NoOpParkCareListener {
    final DomSubscriptionManager owner;
    
    ConnectionListener(DomSubscriptionManager owner) {
        this.owner = Objects.requireNonNull(owner);
    }
    
    @Override
    public void fireConnectionStatusUpdated(AccountDescriptor account) {
        ConnectionState status = account.getKind();
        SwingUtils.runLargeOperation(new ConnectionChangeTask(this, true, status));
    }
}
