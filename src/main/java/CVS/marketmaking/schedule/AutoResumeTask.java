/*
 * Timer task that, when executed, calls autoResume on its SuspendScheduler.
 */
package CVS.marketmaking.schedule;

import CVS.util.TimerTask;

class AutoResumeTask extends TimerTask {
	
	final SuspendScheduler scheduler;

	AutoResumeTask(SuspendScheduler scheduler) {

		this.scheduler = scheduler;
	}

	@Override
	public void execute() {
		
		scheduler.autoResume();
	}
}
