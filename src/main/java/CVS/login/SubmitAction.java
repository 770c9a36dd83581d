/*
 * When run, moves keyboard focus to the code field of the owning login panel's two-factor panel.
 */
package CVS.login;

import CVS.util.RunnableTask;

import java.util.Objects;

class SubmitAction extends RunnableTask {
	final LoginFrame4 panel;

	SubmitAction(LoginFrame4 panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	protected void execute() {
		panel.twoFactorPanel.focusCodeField();
	}
}
