/*
 * Drives refreshes of a set of Refreshable listeners on a daily cycle. The first listener added
 * schedules a ResetTask that fires every 24 hours from the next 15:30 New York time. Each firing
 * starts a PollTask, which calls performUpdate at once and then every ten minutes until a round in
 * which every listener reports new data stops polling. Removing the last listener cancels the
 * daily task and, through ResetTask.cancel, any polling still running.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.TimeOffsets;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

import java.util.TimeZone;

public class UpdateScheduler extends LifecycleObject {
	/**
	 * Listeners are removed by identity.
	 */
	private ObjectList listeners;
	private ResetTask resetTask;
	private PollTask pollTask;

	protected UpdateScheduler() {
		this.listeners = new ObjectList(2);
	}

	@Override
	protected synchronized void release() {
		if (!isReleased2()) {
			// With no listeners there is no daily task left to stop.
			if (this.listeners.size() > 0) {
				stopUpdateTask();
			}
			this.listeners.release();
			super.release();
		}
	}

	public synchronized void addListener(Refreshable listener) {
		boolean first = this.listeners.size() == 0;
		this.listeners.add(listener);
		if (first) {
			startUpdateTask();
		}
	}

	public synchronized void removeListener(Refreshable listener) {
		this.listeners.removeIdentity(listener);
		if (this.listeners.size() == 0) {
			stopUpdateTask();
		}
	}

	// schedules a daily task starting at 15:30 New York time
	private void startUpdateTask() {
		try {
			TimeZone newYork = TimeZone.getTimeZone("America/New_York");
			long now = System.currentTimeMillis();
			// offset is TimeOffsets.zoneOffsetAt minus New York's offset at this moment, and
			// adding it to 15:30 on the server calendar yields 15:30 New York time. Example:
			// zoneOffsetAt of 0 and New York at minus 5 hours give an offset of plus 5 hours, so
			// the run lands at 20:30.
			long offset = TimeOffsets.zoneOffsetAt(now) - newYork.getOffset(now);
			CalendarClock calendar = CalendarClock.getServerCalendar();
			calendar.setField(11, 15);
			calendar.setField(12, 30);
			calendar.setField(13, 0);
			calendar.setField(14, 0);
			calendar.addToField(14, (int) offset);
			long start = calendar.getTimeInMillis();
			// If today's run time has already passed, the first run moves one day later.
			if (start < now) {
				calendar.addToField(5, 1);
				start = calendar.getTimeInMillis();
			}
			CalendarClock.setServerCalendar(calendar);
			synchronized (this) {
				this.resetTask = new ResetTask(this);
				TimerRegistry.getInstance().getDefaultGroup().schedule(this.resetTask, new DateTime(start), 86400000L);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DPY - start update task");
		}
	}

	private void stopUpdateTask() {
		synchronized (this) {
			if (this.resetTask != null) {
				this.resetTask.cancel();
				this.resetTask = null;
			}
		}
	}

	/**
	 * Does nothing while a poll task exists; polling begins immediately and then repeats every
	 * 600000 ms, which is ten minutes.
	 */
	final void startPolling() {
		synchronized (this) {
			if (this.pollTask == null) {
				this.pollTask = new PollTask(this);
				TimerRegistry.getInstance().getDefaultGroup().schedule(this.pollTask, 0L, 600000L);
			}
		}
	}

	final void stopPolling() {
		synchronized (this) {
			if (this.pollTask != null) {
				this.pollTask.cancel();
				this.pollTask = null;
			}
		}
	}

	/**
	 * The listener list is copied under the lock and refreshed outside it, so listeners can be
	 * added or removed during a round.
	 */
	final void performUpdate() {
		boolean allUpdated = true;
		ObjectList updated;
		ObjectList current;
		try {
			synchronized (this) {
				current = new ObjectList(this.listeners.size());
				for (int i = 0; i < this.listeners.size(); i++) {
					current.add(this.listeners.get(i));
				}
			}
			updated = new ObjectList(current.size());
			for (int i = 0; i < current.size(); i++) {
				Refreshable listener = (Refreshable) current.get(i);
				if (listener != null) {
					boolean refreshed = listener.refresh();
					allUpdated = allUpdated && refreshed;
					if (refreshed) {
						updated.add(listener);
					}
				}
			}
			// once some quotes have new data, refresh the ones that did not
			if (!(allUpdated || updated.size() <= 0)) {
				for (int i = 0; i < current.size(); i++) {
					Refreshable listener = (Refreshable) current.get(i);
					if (!(listener == null || updated.indexOf(listener) >= 0)) {
						listener.refresh();
					}
				}
			}
			updated.release();
			current.release();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DPY - perform update");
		}
		// Polling stops only when every listener reported a change in the first pass, or when
		// there were none; the second pass does not count, so otherwise the next poll tries again.
		if (allUpdated) {
			stopPolling();
		}
	}
}
