/*
 * Daily timer task that starts the scheduler's polling; cancelling it before it has finished also
 * stops that polling.
 */
package CVS.quotes;

import CVS.util.ScheduledTask;

class ResetTask extends ScheduledTask {
	final UpdateScheduler scheduler;

	ResetTask(UpdateScheduler scheduler) {
		this.scheduler = scheduler;
	}

	@Override
	public void execute() {
		this.scheduler.startPolling();
	}

	@Override
	public void cancel() {
		if (!isFinished()) {
			this.scheduler.stopPolling();
			super.cancel();
		}
	}
}
