/*
 * A task that calls the dialog's disableYes, which disables Yes on the event thread.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

class UploadLogsDisableTask extends RunnableTask {
	final UploadLogsDialog dialog;

	UploadLogsDisableTask(UploadLogsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected void execute() {
		dialog.disableYes();
	}
}
