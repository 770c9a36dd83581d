/*
 * Runs one scheduled rebuild for its scheduler.
 */
package CVS.k.b.a.a.orders.monitors;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshTask extends RunnableTask
{
	final RefreshScheduler owner;
	
	private volatile boolean cancelled = false;
	
	public RefreshTask(RefreshScheduler owner)
	{
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void execute()
	{
		// The flag is set before rebuilding, so a request arriving mid-rebuild queues a fresh
		// task.
		this.cancelled = true;
		owner.notifyOwner();
	}
	
	public boolean isCancelled()
	{
		return this.cancelled;
	}
}
