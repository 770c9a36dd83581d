/*
 * Reads the username field's current text as the credential value and the panel's subtitle as its
 * label, fresh on every call.
 */
package CVS.login;

import java.util.Objects;

class FieldCredentials implements CredentialSource {
	final LoginFrame4 panel;

	FieldCredentials(LoginFrame4 panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public String getValue() {
		return panel.usernameField.getText();
	}

	@Override
	public String getLabel() {
		return panel.getSubtitle();
	}
}
