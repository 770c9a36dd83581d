/*
 * Merges change signals from data producers into listener callbacks delivered by a repeating timer
 * task. Producers set pending flags under the object's lock through the mark methods; each run of
 * DispatchTask calls dispatchEvents, which reads and clears the flags together and then calls the
 * listener outside the lock. Many marks between two runs produce one callback, and a completion
 * replaces an update in the same run. While disabled, the flags are kept and are delivered after
 * re-enabling.
 */
package CVS.depth.model;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

class DepthDispatcher extends LifecycleObject
{
	private DepthListener listener;
	private ScheduledTask refreshTask;
	private boolean pendingLevels;
	private boolean pendingUpdate;
	private boolean pendingComplete;
	private boolean enabled;

	// ==========================================================================
	public DepthDispatcher(DepthListener listener)
	{
		this.listener = listener;
		this.enabled = true;
		// The task is attached as repeating to the "DoM-MD-Book" group, with both arguments 10,
		// and release must remove it from that same group.
		this.refreshTask = new DispatchTask(this);

		TimerRegistry.getInstance().getGroup("DoM-MD-Book")
		.attachRepeating(this.refreshTask, 10L, 10L);
	}

	// ==========================================================================
	@Override
	public void release()
	{
		if (this.isReleased2())
			return;

		TimerRegistry.getInstance().getGroup("DoM-MD-Book")
		.unscheduleTask(this.refreshTask);
		// The listener is cleared after unscheduling, so a run already in progress reads null and
		// returns.
		this.refreshTask.cancelSafely();

		this.listener = null;
		super.release();
	}

	// ==========================================================================
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	// ==========================================================================
	public void markUpdated()
	{
		// Written under the same lock dispatchEvents uses to read and clear the flags, so a mark
		// made during a dispatch is kept for the next run.
		synchronized (this)
		{
			this.pendingUpdate = true;
		}
	}

	// ==========================================================================
	public void markLevelsChanged()
	{
		synchronized (this)
		{
			this.pendingLevels = true;
		}
	}

	// ==========================================================================
	public void markComplete()
	{
		synchronized (this)
		{
			this.pendingComplete = true;
		}
	}

	// ==========================================================================
	final void dispatchEvents()
	{
		if (!this.enabled)
			return;

		try
		{
			final boolean hasLevelUpdate;
			final boolean hasUpdate;
			final boolean hasComplete;

			synchronized (this)
			{
				hasLevelUpdate = this.pendingLevels;
				hasUpdate = this.pendingUpdate;
				hasComplete = this.pendingComplete;

				this.pendingLevels = false;
				this.pendingUpdate = false;
				this.pendingComplete = false;
			}

			DepthListener l = this.listener;
			if (l == null)
				return;

			if (hasLevelUpdate)
				l.onLevelsChanged();

			// Completion wins: if both complete and update were marked, only onComplete fires,
			// while onLevelsChanged fires on its own and before either.
			if (hasComplete)
				l.onComplete();
			else if (hasUpdate)
				l.onUpdated();
		} catch (Throwable t)
		{
			// Failures are reported and not rethrown to the timer task.
			ErrorReporter.report(t, this.getClass(), "PL - dispatch events");
		}
	}
}
