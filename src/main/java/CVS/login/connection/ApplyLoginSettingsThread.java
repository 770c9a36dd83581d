/*
 * As a named thread, applies an editor's shared order book choices to one account. If the editor
 * has a subscribe box and an account is set, the box state goes to SobSettings as the auto-enabled
 * flag. SharedOrderBookManager then receives the account, the editor's accounts, its selection and
 * whether that selection is valid.
 */
package CVS.login.connection;

import CVS.orderentry3.SobSettings;
import CVS.orderentry.SharedOrderBookManager;
import CVS.r.order.AccountSettings;

import java.util.Objects;

import javax.swing.JCheckBox;

class ApplyLoginSettingsThread extends Thread {

	final SobEditor editor;
	final AccountSettings account;

	ApplyLoginSettingsThread(SobEditor editor, String name, AccountSettings account) {
		super(name);
		this.account = account;
		this.editor = Objects.requireNonNull(editor);
	}

	@Override
	public void run() {
		JCheckBox subscBox = editor.subscribeBox;
		if (subscBox != null) {
			boolean subscribed = subscBox.isSelected();
			AccountSettings settings = account;
			if (settings != null) {
				SobSettings.getInstance().setAutoEnabled(settings, subscribed);
			}
		}
		// Both steps are skipped for a null account. The second step still runs when the subscribe
		// box is absent.
		AccountSettings settings = account;
		if (settings != null) {
			SharedOrderBookManager.getInstance().updateSob(
					settings,
					editor.sobAccounts,
					editor.getSubscriptionSelection(),
					editor.hasValidSelection());
		}
	}

}
