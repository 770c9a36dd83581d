/*
 * Drives automatic suspend and resume of one strategy from the trading schedule in its sizing
 * descriptor. Start and resume callbacks check whether the current time is inside the schedule: if
 * it is, an AutoSuspendTask is armed; if not, a ScheduledSuspendEvent is posted at once. Stop,
 * terminate, pause and suspend callbacks drop the pending task. When a timer task fires,
 * autoSuspend or autoResume clears it and posts the matching event, and onAutoSuspend and
 * onAutoResumed arm the opposite task. Every callback does nothing while the schedule is disabled
 * or after release.
 */
package CVS.marketmaking.schedule;

import CVS.LifecycleObject;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.TaskSchedulerHolder;
import CVS.util.TimerTask;

class SuspendScheduler extends LifecycleObject {
	
	private Strategy strategy;
	private StrategyLogger logger;
	
	/**
	 * At most one task is pending; it is guarded by this object's monitor and set or cleared by
	 * scheduleTask, cancelTask, autoSuspend, autoResume and release.
	 */
	private TimerTask pendingTask;
	
	public SuspendScheduler(Strategy st, StrategyLogger logger) {
		 
		super();
		this.strategy = st;
		this.logger = logger;
		this.pendingTask = null;
	}
	
	@Override
	public void release() {
		
		if (isReleased2()) {
			return;
		}
		// Cancelling and releasing under the lock means a concurrent scheduleTask, which checks
		// isReleased2 under the same lock, cannot attach a task afterwards.
		synchronized(this) {
			if (pendingTask != null) {
				pendingTask.cancelSafely();
				pendingTask = null;
			}
			// With strategy and logger null, later callbacks return early and log calls write
			// nothing.
			this.strategy = null;
			this.logger = null;
			super.release();
		}
	}

	public void onStrategyStarted() {

		try {
			// Read into a local once, since release may null the field from another thread between
			// the check and the use.
			final Strategy st = this.strategy;
			if (st == null) {
				return;
			}
			final TradingSchedule schedule = st.getDescriptor().getSizing().getSessions();
			if (schedule.isEnabled() == false) {
				return;
			}
			final long now = System.currentTimeMillis();
			// Inside the schedule, an AutoSuspendTask is armed for the time nextSuspendTime
			// returns; outside it, the strategy is suspended immediately.
			boolean active = ScheduleUtils.isScheduled(now, schedule);
			if (active) {
				final long stopTime = ScheduleUtils.nextSuspendTime(now, schedule);
				log("strategy started, schedule auto-suspend task at: " + new DateTime(stopTime));
				final TimerTask task = new AutoSuspendTask(this);
				scheduleTask(task, stopTime);
			} else {
				log("strategy started, auto-suspend now");
				st.postAutoSuspend(new ScheduledSuspendEvent());
			}
		} catch (Throwable t) {
			// Unlike the other callbacks, errors here are reported rather than thrown to the
			// caller.
			ErrorReporter.report(t, getClass(), "MM - schedule controller - strategy started");
		}
	}

    public void onStrategyStopped() {

    	// Stopped, terminated, paused and suspended all only drop the pending task, and each
    	// returns early when the schedule is disabled.
    	final Strategy st = this.strategy;
		if (st == null) {
			return;
		}
		final TradingSchedule schedule = st.getDescriptor().getSizing().getSessions();
		if (schedule.isEnabled() == false) {
			return;
		}
		log("strategy stopped, cancel task");
		cancelTask();
    }

    public void onStrategyTerminated() {

    	final Strategy st = this.strategy;
		if (st == null) {
			return;
		}
		final TradingSchedule schedule = st.getDescriptor().getSizing().getSessions();
		if (schedule.isEnabled() == false) {
			return;
		}
		log("strategy terminated, cancel task");
		cancelTask();
    }

    public void onStrategyPaused() {

    	final Strategy st = this.strategy;
		if (st == null) {
			return;
		}
		final TradingSchedule schedule = st.getDescriptor().getSizing().getSessions();
		if (schedule.isEnabled() == false) {
			return;
		}
		log("strategy paused, cancel task");
		cancelTask();
    }

    public void onStrategySuspended() {

    	final Strategy st = this.strategy;
		if (st == null) {
			return;
		}
		final TradingSchedule schedule = st.getDescriptor().getSizing().getSessions();
		if (schedule.isEnabled() == false) {
			return;
		}
		log("strategy suspended, cancel task");
		cancelTask();
    }

    public void onStrategyResumed() {

    	final Strategy st = this.strategy;
		if (st == null) {
			return;
		}
		final TradingSchedule schedule = st.getDescriptor().getSizing().getSessions();
		if (schedule.isEnabled() == false) {
			return;
		}
		// Same decision as onStrategyStarted, so resuming outside the schedule leads straight to
		// an auto-suspend.
		final long now = System.currentTimeMillis();
		boolean active = ScheduleUtils.isScheduled(now, schedule);
		if (active) {
			final long stopTime = ScheduleUtils.nextSuspendTime(now, schedule);
			log("strategy resumed, schedule auto-suspend task at: " + new DateTime(stopTime));
			final TimerTask task = new AutoSuspendTask(this);
			scheduleTask(task, stopTime);
		} else {
			log("strategy resumed, auto-suspend now");
			st.postAutoSuspend(new ScheduledSuspendEvent());
		}
    }

    // after an automatic suspend, schedule the automatic resume
    public void onAutoSuspend() {

    	final Strategy st = this.strategy;
		if (st == null) {
			return;
		}
		final TradingSchedule schedule = st.getDescriptor().getSizing().getSessions();
		if (schedule.isEnabled() == false) {
			return;
		}
		final long now = System.currentTimeMillis();
		// The AutoResumeTask is armed for the time findNextSuspendTime returns and replaces any
		// pending task.
		final long resumeTime = ScheduleUtils.findNextSuspendTime(now, schedule);
		log("strategy auto-suspend, schedule auto-resume task at: " + new DateTime(resumeTime));
		final TimerTask task = new AutoResumeTask(this);
		scheduleTask(task, resumeTime);
    }

    public void onAutoResumed() {

    	System.err.println("MM - strategy auto-resumed: do schedule next auto-suspend");
    	final Strategy st = this.strategy;
		if (st == null) {
			return;
		}
		final TradingSchedule schedule = st.getDescriptor().getSizing().getSessions();
		if (schedule.isEnabled() == false) {
			return;
		}
		final long now = System.currentTimeMillis();
		final long stopTime = ScheduleUtils.nextSuspendTime(now, schedule);
		log("strategy auto-resume, schedule auto-suspend task at: " + new DateTime(stopTime));
		final TimerTask task = new AutoSuspendTask(this);
		scheduleTask(task, stopTime);
    }
    
	// : schedule operations
	private synchronized void cancelTask() {
		
		// Once released, the pending task is left alone.
		if (isReleased2()) {
			return;
		}
		if (pendingTask != null) {
			pendingTask.cancelSafely();
		}
		pendingTask = null;
	}

	private synchronized void scheduleTask(TimerTask task, long time) {
		
		if (isReleased2()) {
			return;
		}
		// Cancelling the previous task first keeps at most one pending; the newest task always
		// wins.
		if (pendingTask != null) {
			pendingTask.cancelSafely();
		}
		pendingTask = task;
		// The task goes to the shared MM group of the task scheduler, set for the absolute time
		// given in milliseconds.
		TaskSchedulerHolder.getInstance().getGroup("MM").attachOnce(task, new DateTime(time));
	}

	final void autoSuspend() {
		
		Strategy st = null;
		synchronized(this) {
			if (isReleased2()) {
				return;
			}
			st = this.strategy;
			if (st == null) {
				return;
			}
			// The task has already fired, so it is dropped without being cancelled. The event is
			// posted after leaving the lock, so the strategy's handling does not run while this
			// monitor is held.
			this.pendingTask = null;
		}
		st.postAutoSuspend(new ScheduledSuspendEvent());
	}
	
	final void autoResume() {
		
		Strategy st = null;
		synchronized(this) {
			if (isReleased2()) {
				return;
			}
			st = this.strategy;
			if (st == null) {
				return;
			}
			// Same as autoSuspend: clear the fired task under the lock, then post the resume event
			// outside it.
			this.pendingTask = null;
		}
		st.postAutoResume(new ScheduledResumeEvent());
	}

	/**
	 * Prefixes each message with "scheduler: " and writes nothing once release has cleared the
	 * logger.
	 */
	private void log(String message) {
		
		final StrategyLogger sl = this.logger;
		if (sl != null) {
			sl.log("scheduler: " + message);
		}
	}
}
