package CVS.infoline.login;

import CVS.util.WorkerThread;

/**
 * Connects and logs in to the infoline server off the caller's thread, showing each step in the
 * connection's status view.
 */
class ConnectTask extends WorkerThread {

	final InfolineConnection connection;
		
	ConnectTask(InfolineConnection connection) {
	
		super("Infoline - connect");
		this.connection = connection;
	
	}
	
	void setStatus(String text) {
	
		if (connection.getStatusView() instanceof ConnectionStatusPanel)
			((ConnectionStatusPanel) connection.getStatusView()).showStatus(text);
	
	}
	
	@Override
	public void doWork() {
		connection.connectInternal(this);
	}

}
