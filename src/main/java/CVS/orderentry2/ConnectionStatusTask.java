package CVS.orderentry2;

import CVS.order.ConnectionState;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Carries one connection status to the order entry cache on the Swing thread.
 */
class ConnectionStatusTask extends RunnableTask {
    final StatusListener listener;
    final ConnectionState state;

    ConnectionStatusTask(StatusListener listener, boolean isUi, ConnectionState state) {
        this.listener = Objects.requireNonNull(listener);
        this.state = state;
    }

    @Override
    protected void execute() {
        listener.owner.onConnectionStatus(state);
    }
}
