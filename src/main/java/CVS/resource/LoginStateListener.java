/*
 * Session listener that refreshes every registered cache when the state becomes LOGGING_IN and
 * releases them on LOGGED_OUT or CLOSED; other states are ignored.
 */
package CVS.resource;

import CVS.ConnectionState;
import CVS.SessionStateListener;

import java.util.Objects;

/**
 * Refreshes caches while logging in and releases them once logged out or closed.
 */
class LoginStateListener implements SessionStateListener {

    LoginStateListener(CacheManager manager) {
        super();
        // The manager is only checked for null and not kept; the static CacheManager methods are
        // called instead.
        Objects.requireNonNull(manager);
    }

    @Override
    public void onStateChanged(ConnectionState oldState, ConnectionState newState) {
        
        if (newState == ConnectionState.LOGGING_IN) {
            CacheManager.refreshAll();
        }
        
        else if (
                newState == ConnectionState.LOGGED_OUT 
                || newState == ConnectionState.CLOSED
          ) {
            CacheManager.releaseAll();
        }

    }

}
