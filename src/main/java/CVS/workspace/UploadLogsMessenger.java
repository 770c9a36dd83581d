/*
 * Message sink given to the upload job; it shows each message in a blocking option pane parented
 * to the log upload dialog and returns once the user dismisses it.
 */
package CVS.workspace;

import javax.swing.JOptionPane;

import CVS.LifecycleObject;
import CVS.crashreport.MessageSink;

class UploadLogsMessenger extends LifecycleObject implements MessageSink {
	final UploadLogsDialog dialog;

	UploadLogsMessenger(UploadLogsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		super.release();
	}

	@Override
	public void showMessage(String message) {
		JOptionPane.showMessageDialog(dialog, message);
	}
}
