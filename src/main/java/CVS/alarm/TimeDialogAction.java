/*
 * Opens the email recipient dialog seeded with the owner's current recipients and default flag,
 * and copies both back only when the user confirms. The dialog is released whether it is confirmed
 * or cancelled.
 */
package CVS.alarm;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.alarms.EmailSelectionDialog;

import java.util.Objects;

class TimeDialogAction implements StringActionListener {
	final AlarmEditorPanel owner;

	TimeDialogAction(AlarmEditorPanel owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void actionPerformed(String event) {
		EmailSelectionDialog dlg = new EmailSelectionDialog(this.owner.getAlarms(), this.owner.defaultEnabled);
		// Modal: returns once the dialog is closed.
		dlg.showPopupOnTop(this.owner.getComponent(), true);

		if (dlg.isConfirmed()) {
			this.owner.setAlarms(dlg.getRecipients());
			// Recipients and the default flag are updated together, so cancelling leaves both as
			// they were.
			this.owner.defaultEnabled = dlg.isUseDefault();
		}

		dlg.destroy();
	}
}
