/*
 * Builds the Mac variants of the four login panels by passing each listener and flag unchanged to
 * the matching panel constructor. The factory has no fields, so every call returns a new,
 * independent panel and calls can be made in any order.
 */
package app.login.ui;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.login.CredentialsSource;
import app.login.ui.panel.LanguageSelectorPanel;
import app.login.ui.panel.LoadFromPanel;
import app.login.ui.panel.MacLanguagePanel;
import app.login.ui.panel.MacLoadFromPanel;
import app.login.ui.panel.MacPasswordPanel;
import app.login.ui.panel.MacUsernamePanel;
import app.login.ui.panel.PasswordPanel;
import app.login.ui.panel.UsernamePanel;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

public class MacLoginPanelFactory extends LoginPanelFactory {
    @Override
    public PasswordPanel createPasswordPanel(
        StringActionListener listener, CredentialsSource source, ActionListener passwordListener)
    {
        // The panel constructor runs buildLayout itself, so the returned panel is already laid out
        // and ready to add.
        return new MacPasswordPanel(listener, source, passwordListener);
    }
    
    @Override
    public UsernamePanel createUsernamePanel(ActionListener listener) {
        return new MacUsernamePanel(listener);
    }
    
    @Override
    public LoadFromPanel createLoadFromPanel(
        KeyListener keyListener, boolean showServer, boolean vertical)
    {
        // showServer only picks the initially selected radio when neither a first installation nor
        // the licensed feature locks the choice to server; vertical is handed on to layoutButtons.
        return new MacLoadFromPanel(keyListener, showServer, vertical);
    }

    @Override
    public LanguageSelectorPanel createLanguagePanel(ValueListener valueListener, StringActionListener settingsListener) {
        return new MacLanguagePanel(valueListener, settingsListener);
    }
}
