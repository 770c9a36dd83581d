/*
 * Runs an RFQ import as a LargeOperation: prepare disables both dialog buttons, doWork imports the
 * selected files, and complete re-enables them, clears the cancelled flag and asks the dialog to
 * close.
 */
package CVS.test;

import CVS.util.LargeOperation;

import java.util.Objects;

class ImportRfqCallback extends LargeOperation {

	final ImportRfqDialog dialog;
	
	ImportRfqCallback (ImportRfqDialog dialog) {
		this.dialog = Objects.requireNonNull(dialog);
	}
	
	@Override
	public void prepare() {
		dialog.importButton.setEnabled(false);
		dialog.cancelButton.setEnabled(false);
	}

	@Override
	public void doWork() {
		dialog.importSelectedFiles ();
	}

	@Override
	public void complete() {
		dialog.importButton.setEnabled(true);
		dialog.cancelButton.setEnabled(true);
		dialog.cancelled = false;
		dialog.requestClose();
	}
}
