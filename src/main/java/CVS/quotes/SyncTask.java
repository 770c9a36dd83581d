/*
 * Runs one property sync for an event source as a Task. It fires the synching event, applies the
 * request, logs how long the apply took and then fires the synched event.
 */
package CVS.quotes;

import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.Task;

class SyncTask implements Task {
	private EventSourceBase session;
	private Completable request;

	public SyncTask(EventSourceBase session, Completable request) {
		this.session = session;
		this.request = request;
	}

	@Override
	public String getName() {
		return "Synch " + session.getApiName();
	}

	@Override
	public void execute() {
		session.fireSynching();
		long startTime = System.currentTimeMillis();
		try {
			session.applyProperties(request);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "synch specialized api: " + session.getApiName());
		}
		long stopTime = System.currentTimeMillis();
		ConsoleLogger.println("Server API [" + session.getApiName() + "] - synch took " + (stopTime - startTime) + "ms");
		session.fireSynched();
	}
}
