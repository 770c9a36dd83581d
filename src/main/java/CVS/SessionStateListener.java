package CVS;

/**
 * Told by {@link SessionManager} each time the session moves from one state to another.
 */
public interface SessionStateListener {

    void onStateChanged(ConnectionState oldState, ConnectionState newState);
}
