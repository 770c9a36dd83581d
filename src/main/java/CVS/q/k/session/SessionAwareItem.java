package CVS.q.k.session;

import CVS.contract.Contract;
import CVS.eventbased.strikes.SessionListener;
import CVS.eventbased.strikes.SessionMonitor;

/**
 * Session monitor whose in-session answer can be forced by the user's chosen mode.
 */
public class SessionAwareItem extends SessionMonitor {

    private SessionMode mode;

    public SessionAwareItem(Contract contract, SessionListener notify) {
        super(contract, notify);
        this.mode = SessionMode.DEFAULT;
    }

    /**
     * determine if current exchange is in session, based on user selection;
     * overwrite default behavior
     */
    @Override
    public boolean isInSession() {
        // A null or DEFAULT mode defers to the base monitor.
        if (mode != null) {
            if (mode == SessionMode.OPENED) {
                return true;
            } else if (mode == SessionMode.CLOSED) {
                return false;
            }
        }
        return super.isInSession();
    }

    /**
     * set the session mode selected by the user
     *
     * @param mode - OPENED, CLOSED or DEFAULT
     */
    public void setMode(SessionMode mode) {
        this.mode = mode;
    }

    /**
     * Returns the current mode without changing it.
     */
    public SessionMode initialize() {
        return mode;
    }

}
