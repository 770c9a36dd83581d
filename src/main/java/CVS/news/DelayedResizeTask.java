/*
 * Scheduled task that, when run, calls patchSize on the dialog held by the given resize listener.
 */
package CVS.news;

import CVS.util.ScheduledTask;

import java.util.Objects;

class DelayedResizeTask extends ScheduledTask {
	final DialogResizeListener listener;

	DelayedResizeTask(DialogResizeListener listener) {
		super();
		Objects.requireNonNull(listener);
		this.listener = listener;
	}

	@Override
	public void execute() {
		listener.dialog.patchSize();
	}
}
