/*
 * Queued task that shows a PublishDialog message; showMessage posts it to the event thread when
 * called from another thread.
 */
package CVS.Hub;

import CVS.util.RunnableTask;

import java.util.Objects;

class ShowErrorTask extends RunnableTask {
	final String message;
	final PublishDialog dialog;

	ShowErrorTask(PublishDialog publishDialog, String message) {
		this.message = message;
		this.dialog = Objects.requireNonNull(publishDialog);
	}

	@Override
	protected void execute() {
		this.dialog.showMessage(message);
	}
}
