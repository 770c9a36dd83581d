package CVS.entitlements;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

/**
 * Handles the creation, maintenance, and events for connections;
 * that is, account entitlements.
 */
class ConnectionRegistry extends LifecycleObject {

    // Listeners
    private ObjectList listeners = new ObjectList(1);

    // Connections
    private ObjectList connections = new ObjectList(1);

    /**
     * Constructs an empty connection registry.
     */
    public ConnectionRegistry() {
    }

    /**
     * Release this object.
     */
    @Override
    public void release() {
        // Release is idempotent. Both lists are released before the base class marks this object
        // released.
        if (isReleased())
            return;
        connections.release();
        listeners.release();
        super.release();
    }

    /**
     * Adds the given connection.
     */
    protected void addConnection(ConnectionNode connection) {
        // Null is ignored. Duplicates are not checked here, so the same connection can be added
        // twice.
        if (connection == null)
            return;
        connections.add(connection);
        notifyAdded(connection);
    }

    /**
     * Removes the given connection.
     */
    protected void removeConnection(ConnectionNode connection) {
        // Unknown connections are ignored, so listeners hear only about removals that actually
        // happened.
        if (connections.indexOf(connection) < 0)
            return;
        connections.removeIdentity(connection);
        notifyRemoved(connection);
    }

    /**
     * Updates the given connection.
     */
    protected void updateConnection(ConnectionNode connection) {
        // The connection's presence is not checked. Listeners are told even if the connection is
        // not registered.
        notifyUpdated(connection);
    }

    /**
     * Returns a view with connections.
     */
    public ObjectListView getConnections() {
        return connections.getView();
    }

    /**
     * Searches for and returns the connection with the given key (title).
     */
    public ConnectionNode findConnection(String key) {
        // Locks the connection list for the scan. The first connection whose title equals the key
        // is returned, or null when none does.
        synchronized (connections) {
            for (int i = 0; i < connections.size(); i++) {
                ConnectionNode connection = (ConnectionNode) connections.get(i);
                if (connection.getTitle().equals(key))
                    return connection;
            }
            return null;
        }
    }

    /**
     * Adds the given listener.
     */
    public void addListener(ConnectionListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Removes the given listener.
     */
    public void removeListener(ConnectionListener listener) {
        this.listeners.removeIdentity(listener);
    }

    /**
     * Notifies listeners that the given connection has been added.
     */
    private void notifyAdded(final ConnectionNode connection) {
        // Listeners are called on the caller's thread after the list has changed. Null entries are
        // skipped, and a failing listener is reported without stopping the rest.
        for (int i = 0; i < this.listeners.size(); i++) {
            ConnectionListener listener = (ConnectionListener)this.listeners.get(i);
            if (listener != null) {
                try {
                    listener.connectionAdded(connection);
                } catch (Throwable t) {
                    ErrorReporter.report(t, this.getClass(), "AE - notify connection added");
                }
            }
        }
    }

    /**
     * Notifies listeners that the given connection has been removed.
     */
    private void notifyRemoved(final ConnectionNode connection) {
        for (int i = 0; i < this.listeners.size(); i++) {
            ConnectionListener listener = (ConnectionListener)this.listeners.get(i);
            if (listener != null) {
                try {
                    listener.connectionRemoved(connection);
                } catch (Throwable t) {
                    ErrorReporter.report(t, this.getClass(), "AE - notify connection removed");
                }
            }
        }
    }

    /**
     * Notifies listeners that the given connection has been updated.
     */
    private void notifyUpdated(final ConnectionNode connection) {
        for (int i = 0; i < this.listeners.size(); i++) {
            ConnectionListener listener = (ConnectionListener)this.listeners.get(i);
            if (listener != null) {
                try {
                    listener.connectionUpdated(connection);
                } catch (Throwable t) {
                    ErrorReporter.report(t, this.getClass(), "AE - notify connection updated");
                }
            }
        }
    }
}
