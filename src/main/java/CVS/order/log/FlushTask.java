/*
 * Runs as a repeating timer task that writes the owner's queued messages only when marked dirty,
 * and flushes once more before cancelling.
 */
package CVS.order.log;

import CVS.util.ScheduledTask;

import java.util.Objects;

class FlushTask extends ScheduledTask
{
	private boolean dirty;
	final OrderActivityLog owner;

	FlushTask(OrderActivityLog owner)
	{
		super();
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void cancelSafely()
	{
		if(isCancelled())
			return;
		execute();
		super.cancelSafely();
	}

	@Override
	public void execute() {
		if(dirty) {
			dirty = false;
			owner.flushPending();
		}

	}

	public void markDirty() {
		dirty = true;
	}
}
