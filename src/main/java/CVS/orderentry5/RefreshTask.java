/*
 * Queued task that calls its updater's refresh, used to move a refresh onto the event thread.
 */
package CVS.orderentry5;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshTask extends RunnableTask {
	final PreviewUpdater updater;

	RefreshTask(PreviewUpdater updater) { this.updater = Objects.requireNonNull(updater); }

	@Override
	protected void execute() {
		this.updater.refresh();
	}
}
