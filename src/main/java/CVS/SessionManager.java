package CVS;

import CVS.util.ErrorReporter;
import CVS.util.EventReporter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the state of the user's session (logging in, logged in, logging out, ...) and tells the
 * registered {@link SessionStateListener}s of each change.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    private final CopyOnWriteArrayList<SessionStateListener> listeners = new CopyOnWriteArrayList<>();

    private volatile ConnectionState state = ConnectionState.IDLE;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return instance;
    }

    public void addListener(SessionStateListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(SessionStateListener listener) {
        listeners.remove(listener);
    }

    public ConnectionState getState() {
        return state;
    }

    /**
     * Sets the new state and tells every listener, the old state first; setting the same state
     * again tells no one.
     */
    public void updateState(ConnectionState newState) {
        ConnectionState oldState;
        synchronized (this) {
            oldState = state;
            if (oldState == newState) {
                return;
            }
            state = newState;
        }
        for (SessionStateListener listener : listeners) {
            try {
                listener.onStateChanged(oldState, newState);
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "session state " + oldState + " -> " + newState);
            }
        }
    }

    /**
     * Reports the status message of the session (why a login failed, say) to the event log.
     */
    public void updateMessage(String message) {
        EventReporter.report("Session: " + message, getClass());
    }
}
