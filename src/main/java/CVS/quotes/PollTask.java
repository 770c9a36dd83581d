/*
 * Timer task that runs one UpdateScheduler.performUpdate per firing; startPolling schedules it
 * every ten minutes.
 */
package CVS.quotes;

import CVS.util.ScheduledTask;

class PollTask extends ScheduledTask {
	final UpdateScheduler scheduler;

	PollTask(UpdateScheduler scheduler) {
		this.scheduler = scheduler;
	}

	@Override
	public void execute() {
		this.scheduler.performUpdate();
	}
}
