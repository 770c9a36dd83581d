package CVS.orderentry;

import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Saves the order entry settings and tells their listeners, at most once per run of the task,
 * after they were marked changed. Several changes before a run give one save.
 */
class OrderLogFormatter extends ScheduledTask {

	final OrderEntrySettings owner;
	private boolean pending = false;

	OrderLogFormatter(OrderEntrySettings owner) {
		super();
		this.owner = Objects.requireNonNull(owner);
	}

	/**
	 * The settings changed: save them on the next run.
	 */
	public void markPending() {
		synchronized (this) {
			pending = true;
		}
	}

	@Override
	public void execute() {
		synchronized (this) {
			if (!pending) {
				return;
			}
			// Cleared before saving, so a change made during the save gives one more run.
			pending = false;
		}
		try {
			owner.saveSettings();
			owner.notifyListeners();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "OE settings - save");
		}
	}
}
