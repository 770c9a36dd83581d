/*
 * Carries one connection status to the manager: when the task is run as a large operation, doWork
 * passes the status to onConnectionStatus on the listener's owner, and prepare and complete do
 * nothing.
 */
package CVS.orderentry2;

import CVS.order.ConnectionState;
import CVS.util.LargeOperation;

import java.util.Objects;

class ConnectionChangeTask extends LargeOperation {
    final ConnectionState status;
    final ConnectionListener listener;

    ConnectionChangeTask(ConnectionListener listener, boolean isLarge, ConnectionState status) {
        super(isLarge);
        this.status = status;
        this.listener = Objects.requireNonNull(listener);
    }
    
    @Override
    public void prepare() {}

    @Override
    public void doWork() {
        listener.owner.onConnectionStatus(status);
    }

    @Override
    public void complete() {}
}
