/*
 * Forwards every action id from the dialog's buttons, keys and radio buttons to
 * LoginDialog.onAction.
 */
package CVS.infoline.login;

import CVS.ComponentsV2.listener.StringActionListener;

class LoginDialogListener implements StringActionListener {

	final LoginDialog dialog;
	
	LoginDialogListener(LoginDialog owner) {
		this.dialog = owner;
	}
	
	@Override
	public void actionPerformed(String id) {
		dialog.onAction(id);
	}
	
}
