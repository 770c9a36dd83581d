/*
 * Shows a horizontal row of three mutually exclusive radio buttons for choosing an authentication
 * mode, with "auto" selected at start. getAuthType turns the selection into KEYCLOAK, LEGACY, or
 * null for auto, and setAuthType does the reverse, treating null or any other value as auto. A
 * font set on the panel is passed on to all three buttons.
 */
package CVS.hub.testsettings;

import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TransparentPanel;
import CVS.auth3.AuthMode;
import CVS.i18n.Messages;

import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;

class AuthModePane extends TransparentPanel
{
	private RadioButton autoButton;
	private RadioButton keycloakButton;
	private RadioButton legacyButton;

	public AuthModePane()
	{
		this.autoButton = new RadioButton("auto", Messages.getMessage("Properties", "id_auto"));
		this.keycloakButton = new RadioButton("kc", Messages.getMessage("Properties", "id_keycloak"));
		this.legacyButton = new RadioButton("legacy", Messages.getMessage("Properties", "id_legacy"));

		RadioGroup radioGroup = new RadioGroup();
		radioGroup.addRadio(autoButton);
		radioGroup.addRadio(keycloakButton);
		radioGroup.addRadio(legacyButton);
		// Auto starts selected, so getAuthType returns null until keycloak or legacy is chosen.
		autoButton.setSelected(true);
		autoButton.setOpaque(false);
		keycloakButton.setOpaque(false);
		legacyButton.setOpaque(false);

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(autoButton);
		this.add(Box.createHorizontalStrut(10));
		// The on-screen order is auto, legacy, keycloak, which differs from the order in which the
		// buttons are created and grouped.
		this.add(legacyButton);
		this.add(Box.createHorizontalStrut(10));
		this.add(keycloakButton);
		this.add(Box.createHorizontalStrut(10));
		this.add(Box.createGlue());
	}

	@Override
	public void destroy()
	{
		if (canClose())
			return;
		autoButton.dispose();
		keycloakButton.dispose();
		legacyButton.dispose();
		super.destroy();
	}

	public AuthMode getAuthType()
	{
		// Auto has no AuthMode value of its own, so callers must read a null result as "auto".
		if (keycloakButton.isSelected())
			return AuthMode.KEYCLOAK;
		else if (legacyButton.isSelected())
			return AuthMode.LEGACY;
		else
			return null;
	}

	public void setAuthType(AuthMode authType)
	{
		if (authType == AuthMode.KEYCLOAK)
			keycloakButton.setSelected(true);
		else if (authType == AuthMode.LEGACY)
			legacyButton.setSelected(true);
		else
			autoButton.setSelected(true);
	}

	@Override
	public void setFont(Font font)
	{
		super.setFont(font);
		// An override called from a superclass constructor runs before these fields are assigned,
		// so each button may still be null here.
		if (autoButton != null)
			autoButton.setFont(font);

		if (keycloakButton != null)
			keycloakButton.setFont(font);

		if (legacyButton != null)
			legacyButton.setFont(font);
	}
}
