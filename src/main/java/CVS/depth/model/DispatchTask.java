/*
 * Timer task that passes each run to its dispatcher's dispatchEvents.
 */
package CVS.depth.model;

import CVS.util.ScheduledTask;

class DispatchTask extends ScheduledTask
{
	final DepthDispatcher owner;

	DispatchTask(DepthDispatcher owner)
	{
		this.owner = owner;
	}

	@Override
	public void execute()
	{
		this.owner.dispatchEvents();
	}
}
