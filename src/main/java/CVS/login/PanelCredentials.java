/*
 * Supplies the panel's username text as the username and the panel's subtitle as the firm
 * identifier.
 */
package CVS.login;

import java.util.Objects;

class PanelCredentials implements CredentialsSource {
	final LoginFrame4 panel;

	PanelCredentials(LoginFrame4 panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public String getUsername() {
		return panel.getUsernameText();
	}

	@Override
	public String getFirmId() {
		return panel.getSubtitle();
	}
}
