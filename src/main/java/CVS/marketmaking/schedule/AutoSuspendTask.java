/*
 * Timer task that, when executed, calls autoSuspend on its SuspendScheduler.
 */
package CVS.marketmaking.schedule;

import CVS.util.TimerTask;

class AutoSuspendTask extends TimerTask {

	final SuspendScheduler scheduler;

	AutoSuspendTask(SuspendScheduler scheduler) {

		this.scheduler = scheduler;
	}

	@Override
	public void execute() {
		
		scheduler.autoSuspend();
	}
}
