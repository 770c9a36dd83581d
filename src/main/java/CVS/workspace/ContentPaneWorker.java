/*
 * Runs the manager's queue loop on a named worker thread; doWork stays inside processQueue until
 * the manager stops.
 */
package CVS.workspace;

import CVS.util.WorkerThread;

import java.util.Objects;

class ContentPaneWorker extends WorkerThread {

	final ContentPaneManager manager;

	public ContentPaneWorker(ContentPaneManager manager) {
		super("ContentPaneFactory");
		Objects.requireNonNull(manager);

		this.manager = manager;
	}

	@Override
	protected void doWork() {
		manager.processQueue();
	}
} /**** END OF CLASS ****/
