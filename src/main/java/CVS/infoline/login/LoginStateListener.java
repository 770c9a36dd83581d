package CVS.infoline.login;

import CVS.connection.StateListener;

/**
 * Follows the infoline server connection: a lost connection marks the login disconnected, and a
 * connection restored with a new login marks it connected again.
 */
class LoginStateListener implements StateListener {

	final InfolineConnection connection;
		
	LoginStateListener(InfolineConnection connection) {
	
		this.connection = connection;
	
	}
	
	// the server connection was lost
	@Override
	public void onStart() {
		connection.onConnectionLost();
	}
	
	// the server reconnected and logged in again
	@Override
	public void onUpdate() {
		connection.setState(ConnectionState.CONNECTED);
	}
	
	// reconnecting gave up
	@Override
	public void onEnd() {
		connection.onConnectionLost();
	}

}
