/*
 * Scheduled task whose every run calls trigger on the TimedEntryOrder it was built for.
 */
package CVS.contingency;

import CVS.util.ScheduledTask;

import java.util.Objects;

class TimedEntryTask extends ScheduledTask {

	final TimedEntryOrder entry;

	TimedEntryTask(final TimedEntryOrder s) {
		entry = Objects.requireNonNull(s);
	}

	@Override
	public void execute() {
		entry.trigger();
	}
}
