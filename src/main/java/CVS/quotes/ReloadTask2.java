package CVS.quotes;

import CVS.util.ScheduledTask;

/**
 * One-shot task that runs the reload after the random delay.
 */
class ReloadTask2 extends ScheduledTask
{
	final PerpetualsReloadScheduler	owner;
	
	ReloadTask2(PerpetualsReloadScheduler owner)
	{
		this.owner = owner;
	}
	
	public void execute()
	{
		// Reload the perpetuals after the scheduled interval once.
		this.owner.reloadPerpetuals();
	}
}
