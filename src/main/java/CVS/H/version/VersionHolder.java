/*
 * Keeps one Version object behind a shared, lazily created instance. getInstance builds the
 * instance on first use, and the constructor registers it as a session listener. When the
 * connection moves to a closing, closed, logged-out or logged-in state, the instance unregisters
 * and clears itself, so the next getInstance builds a fresh one.
 */
package CVS.H.version;

import CVS.ConnectionState;
import CVS.SessionManager;
import CVS.SessionStateListener;

import qst.trading.bridge.Version;

/**
 * Version information.
 */
public class VersionHolder implements SessionStateListener {
    /**
     * volatile so that the unlocked read in getInstance sees a fully constructed instance
     * published by another thread.
     */
    private static volatile VersionHolder INSTANCE;
    
    private Version version;
    
    private VersionHolder()
    {       
        SessionManager.getInstance().addListener(this);
        version = new Version();
    }
    
    private void unregister()
    {
        SessionManager.getInstance().removeListener(this);
    }
    
    public static VersionHolder getInstance() {
        if (INSTANCE == null) {
            synchronized(VersionHolder.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VersionHolder();
                }
            }
        }
        return INSTANCE;
    }
    
    private void releaseInstance(VersionHolder instance) 
    {
        if (INSTANCE != null) {
            synchronized(VersionHolder.class) {
                // Clears the shared field only while it still refers to the caller, so an older
                // holder cannot drop a newer instance.
                if ((INSTANCE != null) && (INSTANCE == instance)) {
                    unregister();
                    INSTANCE = null;
                }
            }
        }
    }
    
    public String getVersion()
    {
        return version.value();
    }
    
    public String getVersionNumber()
    {
        // A constant string, independent of the Version object.
        return "0.0.1";
    }
    
    public boolean isSupported(String quoteFile)
    {
        // Reports every quote file as supported, whatever the argument.
        boolean supported = true;
        return supported;
    }

    @Override
    public void onStateChanged(ConnectionState from, ConnectionState to)
    {
        switch (to) {
            case CLOSING:
            case LOGGING_OUT:
            case CLOSED:
            case LOGGED_OUT:
            // LOGGED_IN belongs to this group too, so a new login also discards the current
            // holder.
            case LOGGED_IN:
                releaseInstance(this);
                break;
            default:
                break;
        }
    }
    
}
