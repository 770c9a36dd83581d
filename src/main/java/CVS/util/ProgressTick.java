package CVS.util;

import java.util.Objects;

/**
 * Timer task that pushes the reporter's latest percentage to its listener.
 */
class ProgressTick extends ScheduledTask {

	/** The progress notifier owning an instance of this task. */
	final ProgressReporter reporter;
	
	ProgressTick(ProgressReporter reporter)
	{
		this.reporter = Objects.requireNonNull(reporter);
	}

	@Override
	public void execute() {
		reporter.notifyListener();
	}

}
