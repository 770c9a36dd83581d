package CVS.orderentry2;

import CVS.order.ConnectionState;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Carries one connection status to the tick subscription manager on the Swing thread.
 */
class TickStatusTask extends RunnableTask {
    final ConnectionStatusListener listener;
    final ConnectionState state;

    TickStatusTask(ConnectionStatusListener listener, boolean isUi, ConnectionState state) {
        this.listener = Objects.requireNonNull(listener);
        this.state = state;
    }

    @Override
    protected void execute() {
        listener.owner.onStatusChanged(state);
    }
}
