package CVS.infoline.server;

import CVS.connection.StateListener;

public interface InfolineServer {

	/**
	 * Logs in with an account number and access code.
	 */
	boolean login(String accountNumber, String accessCode, String cbUser, String firmId);
	/**
	 * Logs in as the given user without account credentials.
	 */
	boolean login(String cbUser, String firmId);
	
	boolean logout();
	boolean connect();
	void addListener(StateListener listener);
	void removeListener(StateListener listener);

}
