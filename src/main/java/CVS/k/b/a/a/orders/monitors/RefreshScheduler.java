/*
 * Coalesces rebuild requests so that at most one unstarted RefreshTask goes to the "RTDAPI"
 * context; release cuts the owner link, so later tasks do nothing.
 */
package CVS.k.b.a.a.orders.monitors;

import CVS.LifecycleObject;
import CVS.util.ContextRegistry;

class RefreshScheduler extends LifecycleObject
{
	private Refreshable owner;
	private RefreshTask task;
	
	public RefreshScheduler(Refreshable owner)
	{
		this.owner = owner;
		this.task = null;
	}
	
	@Override
	public void release()
	{
		if (isReleased2())
			return;
		
		task = null;
		owner = null;
		super.release();
	}
	
	public void schedule()
	{
		if (isReleased2())
			return;
		
		// A task that has not started yet will pick up this change too.
		if (task != null && !task.isCancelled())
			return;
		
		task = new RefreshTask(this);
		ContextRegistry.getOrCreateInstance()
				.getContext("RTDAPI")
				.submit(task);
	}
	
	final void notifyOwner()
	{
		Refreshable owner = this.owner;
		if (owner == null)
			return;
		
		owner.rebuild();
	}
}
