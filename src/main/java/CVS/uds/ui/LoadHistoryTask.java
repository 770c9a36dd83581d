/*
 * Queued task that makes the given manager load its saved history when executed.
 */
package CVS.uds.ui;

import CVS.util.RunnableTask;

import java.util.Objects;

class LoadHistoryTask extends RunnableTask {

	final UdsManager manager;
	

	LoadHistoryTask (UdsManager  manager) {
		super ();
		Objects.requireNonNull(manager);
		this.manager = manager;
	}


	@Override
	public void execute() {
		manager. loadHistory ();
	}
}
