/*
 * Hourly timer task that only asks its scheduler to plan the next delayed reload.
 */
package CVS.quotes;

import CVS.util.ScheduledTask;

class ScheduleTask extends ScheduledTask
{
	final PerpetualsReloadScheduler	owner;
	
	ScheduleTask(PerpetualsReloadScheduler owner)
	{
		this.owner = owner;
	}
	
	public void execute()
	{
		this.owner.scheduleNextReload();
	}
}
