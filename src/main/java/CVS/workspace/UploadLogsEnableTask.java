/*
 * A task that calls the dialog's enableYes, which enables Yes on the event thread.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

class UploadLogsEnableTask extends RunnableTask {
	final UploadLogsDialog dialog;

	UploadLogsEnableTask(UploadLogsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected void execute() {
		dialog.enableYes();
	}
}
