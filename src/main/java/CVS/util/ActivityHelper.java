package CVS.util;

import CVS.ConnectionState;
import CVS.SessionManager;
import CVS.SessionStateListener;

import java.util.Objects;

/**
 * Watches the session for the activity listener: it listens to the desktop only while logged in.
 */
class ActivityHelper implements SessionStateListener {

	final ActivityEventsListener owner;

	ActivityHelper(ActivityEventsListener owner) {
		this.owner = Objects.requireNonNull(owner);
		SessionManager.getInstance().addListener(this);
	}

	void release() {
		SessionManager.getInstance().removeListener(this);
	}

	@Override
	public void onStateChanged(ConnectionState oldState, ConnectionState newState) {
		owner.onLoginStateChanged(newState);
	}
}
