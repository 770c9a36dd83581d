package CVS.quickentry;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Deferred notifyUpdated. The flag is volatile because cancel and execute may run on different
 * threads. Cancelling after the task has started has no effect.
 */
class EditTask extends RunnableTask {

	private volatile boolean 	cancelled;
	final QuickEntryField 		owner;
	
	EditTask(QuickEntryField owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.cancelled = false;
	}
	
	void cancel() {
		this.cancelled = true;
	}
	
	@Override
	protected void execute() {
		if (this.cancelled) {
			return;
		}
		try {
			this.owner.notifyUpdated();
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "QuickEntryEditTask exception");
		}
	}

}
