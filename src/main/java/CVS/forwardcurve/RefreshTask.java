/*
 * Polls a PriceListener every 1000 ms in the "FC" scheduler group, starting on construction. When
 * the flag is set it clears it and notifies the owning TodayCurve's listeners, so bursts of quote
 * updates give at most one notification per second.
 */
package CVS.forwardcurve;

import CVS.util.TaskSchedulerHolder;
import CVS.util.TimerTask;

class RefreshTask extends TimerTask {
	private PriceListener listener;
	final TodayCurve owner;

	public RefreshTask(TodayCurve owner, PriceListener listener) {
		super();
		this.owner = owner;
		this.listener = listener;

		final TaskSchedulerHolder holder = TaskSchedulerHolder.getInstance();
		holder.getGroup("FC").attachRepeating(this, 1000L, 1000L);
	}

	@Override
	public void cancelSafely() {
		if (isCancelled())
			return;
		this.listener = null;
		super.cancelSafely();
	}

	@Override
	public void execute() {
		final PriceListener listener = this.listener;
		if (listener == null)
			return;
		if (!listener.isChanged())
			return;
		listener.reset();
		this.owner.notifyListeners();
	}
}
