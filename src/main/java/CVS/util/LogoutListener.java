/*
 * Session listener that calls setActive(true) on the owning AbstractFileLogger whenever the
 * connection moves to LOGGED_OUT or CLOSED; it ignores every other transition.
 */
package CVS.util;

import CVS.ConnectionState;
import CVS.SessionStateListener;

class LogoutListener implements SessionStateListener 
{
    final AbstractFileLogger owner;

    LogoutListener(AbstractFileLogger owner) 
    {
        this.owner = owner;
    }

    @Override
    public void onStateChanged(ConnectionState oldState, ConnectionState newState) 
    {
        if (newState == ConnectionState.LOGGED_OUT || newState == ConnectionState.CLOSED) 
            owner.setActive(true);
    }
}
