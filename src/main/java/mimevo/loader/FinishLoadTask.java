/*
 * Task queued by LoadDataThread after a load: marks the owner LOADED, calls notifyCleared on it,
 * then refreshes all tables.
 */
package mimevo.loader;

import CVS.util.RunnableTask;

import java.util.Objects;

class FinishLoadTask extends RunnableTask {

	final LoadDataThread loadThread;

	FinishLoadTask(LoadDataThread loadThread) {
		super();
		Objects.requireNonNull(loadThread);
		this.loadThread = loadThread;
	}

	@Override
	public void execute() {
		loadThread.owner.state = LoadState.LOADED;
		loadThread.owner.notifyCleared();
		loadThread.owner.refreshTables();
	}
}
