/*
 * Worker-thread task that marks the connection lost and logs out, off the calling thread.
 */
package CVS.infoline.login;

import CVS.util.WorkerThread;

class ReconnectTask extends WorkerThread {

	final InfolineConnection connection;
		
	ReconnectTask(InfolineConnection connection) {
	
		this.connection = connection;
	
	}
	
	@Override
	public void doWork() {
		connection.onConnectionLost();
	}

}
