/*
 * Timer task that, when run, makes its RthOrderEntryApi post preload requests for the registered
 * contracts.
 */
package CVS.fix.orderentry;

import CVS.util.ScheduledTask;

class PreloadTimerTask extends ScheduledTask
{
	final RthOrderEntryApi owner;

	PreloadTimerTask(RthOrderEntryApi api)
	{
		owner = api;
	}

	@Override
	public void execute()
	{
		owner.isEmpty();
	}
}
