/*
 * Shows the given message in an export-complete dialog over the application's active window as a
 * runnable task, then destroys the dialog once showPopupOnTop returns.
 */
package CVS.account.risk.monitor;

import CVS.CVSApplication;
import CVS.util.ExportCompleteDialog;
import CVS.util.RunnableTask;

class ErrorDialogTask extends RunnableTask {
	final String message;

	ErrorDialogTask(ExcelExporter exporter, String msg) {
		super();
		this.message = msg;
	}

	@Override
	protected void execute() {
		ExportCompleteDialog msgDlg = new ExportCompleteDialog(
				this.message);
		msgDlg.showPopupOnTop(CVSApplication.getInstance()
				.getActiveWindow2(), true);
		msgDlg.destroy();
	}
}
