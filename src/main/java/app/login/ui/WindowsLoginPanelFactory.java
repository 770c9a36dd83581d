/*
 * Supplies the Windows variants of the four login panels; LoginPanelFactory.create returns this
 * factory for every non-Mac os.name. Each method forwards its arguments unchanged to a new panel,
 * so this factory and the Mac one differ only in which panel classes they construct.
 */
package app.login.ui;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.login.CredentialsSource;
import app.login.ui.panel.LanguageSelectorPanel;
import app.login.ui.panel.LoadFromPanel;
import app.login.ui.panel.PasswordPanel;
import app.login.ui.panel.UsernamePanel;
import app.login.ui.panel.WindowsLanguagePanel;
import app.login.ui.panel.WindowsLoadFromPanel;
import app.login.ui.panel.WindowsPasswordPanel;
import app.login.ui.panel.WindowsUsernamePanel;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

public class WindowsLoginPanelFactory extends LoginPanelFactory {
    @Override
    public PasswordPanel createPasswordPanel(
        StringActionListener listener, CredentialsSource source, ActionListener passwordListener)
    {
        // The credentials source goes to the panel's forgot-password link, the string listener to
        // the two-factor button and the action listener to the password field.
        return new WindowsPasswordPanel(listener, source, passwordListener);
    }

    @Override
    public UsernamePanel createUsernamePanel(ActionListener listener) {
        return new WindowsUsernamePanel(listener);
    }

    @Override
    public LoadFromPanel createLoadFromPanel(
        KeyListener keyListener, boolean showServer, boolean vertical)
    {
        return new WindowsLoadFromPanel(keyListener, showServer, vertical);
    }

    @Override
    public LanguageSelectorPanel createLanguagePanel(ValueListener valueListener, StringActionListener settingsListener) {
        // The value listener is registered on the language combo, and the settings listener is
        // attached as the click listener of the languages button.
        return new WindowsLanguagePanel(valueListener, settingsListener);
    }
    
}
