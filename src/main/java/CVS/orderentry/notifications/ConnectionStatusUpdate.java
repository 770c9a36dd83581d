package CVS.orderentry.notifications;

import CVS.r.order.AccountDescriptor;
import CVS.util.RunnableTask;

import java.util.Objects;

/** Handles connection status updates on the event thread */
class ConnectionStatusUpdate extends RunnableTask {

    /** Current connection status */
    final AccountDescriptor status;
    
    /** The status listener that caused this update */
    final ConnectionStatusListener listener;
    
    /** Creates the ConnectionStatusUpdate
     * 
     * @param listener  ConnectionStatusListener spawning this connection status update
     * @param status  The reported connection status
     */
    ConnectionStatusUpdate(ConnectionStatusListener listener, AccountDescriptor status) {
        super();
        this.status = status;
        // The status may be null here, but the listener may not.
        this.listener = Objects.requireNonNull(listener);
    }

    /** @see RunnableTask#execute() */
    @Override
    public void execute() {
        // Calls back into the listener, which now runs on the event thread and updates the view
        // directly.
        this.listener.fireConnectionStatusUpdated(this.status);
    }
}
