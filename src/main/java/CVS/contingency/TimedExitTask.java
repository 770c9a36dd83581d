/*
 * Scheduled task whose every run calls onPositionChanged on the TimedExitOrder it was built for.
 */
package CVS.contingency;

import CVS.util.ScheduledTask;

import java.util.Objects;

class TimedExitTask extends ScheduledTask {

	final TimedExitOrder exit;

	TimedExitTask(final TimedExitOrder e) {
		exit = Objects.requireNonNull(e);
	}

	@Override
	public void execute() {
		exit.onPositionChanged();
	}
}
