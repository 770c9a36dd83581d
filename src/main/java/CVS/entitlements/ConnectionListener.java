package CVS.entitlements;

/**
 * Callback interface on a connection registry.
 */
public interface ConnectionListener {

    /**
     * Informs the listener that the connection has been added.
     */
    void connectionAdded(ConnectionNode connection);

    /**
     * Informs the listener that the connection has been removed.
     */
    void connectionRemoved(ConnectionNode connection);

    /**
     * Informs the listener that the connection has changed.
     */
    void connectionUpdated(ConnectionNode connection);
}
