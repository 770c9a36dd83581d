package CVS.workspace;

import CVS.crashreport.UploadJob;
import CVS.util.ProgressDialog;

import java.awt.Component;
import java.util.Objects;

/**
 * Zips and uploads the logs selected in the UploadLogsDialog off the event thread, showing the
 * progress; Yes stays disabled while it runs.
 */
class UploadLogsWorker extends ProgressDialog {

	final UploadLogsDialog dialog;

	UploadLogsWorker(UploadLogsDialog dialog, Component owner, UploadJob uploader) {
		super(owner, uploader);
		this.dialog = Objects.requireNonNull(dialog);
	}

	@Override
	protected void doWork() {
		dialog.disableYes();
		try {
			dialog.uploadLogs(this);
		} finally {
			disposeWindow();
			dialog.enableYes();
		}
	}
}
