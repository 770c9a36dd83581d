/*
 * Chooses one platform-specific builder for the login panels, from the os.name system property,
 * and exposes four abstract creation methods that callers use without knowing the platform. Each
 * concrete subclass returns its own variants of the password, username, load-from and language
 * panels.
 */
package app.login.ui;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.login.CredentialsSource;
import app.login.ui.panel.LanguageSelectorPanel;
import app.login.ui.panel.LoadFromPanel;
import app.login.ui.panel.PasswordPanel;
import app.login.ui.panel.UsernamePanel;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

public abstract class LoginPanelFactory {
    public static LoginPanelFactory create() {
        // Any os.name that starts with "Mac" selects the Mac factory; every other value falls
        // through to the Windows one.
        if (System.getProperty("os.name").startsWith("Mac")) {
            return new MacLoginPanelFactory();
        } else {
            return new WindowsLoginPanelFactory();
        }
    }
    
    public abstract PasswordPanel createPasswordPanel(
        StringActionListener listener, CredentialsSource source, ActionListener passwordListener);
    
    public abstract UsernamePanel createUsernamePanel(ActionListener listener);
    
    public abstract LoadFromPanel createLoadFromPanel(
        KeyListener keyListener, boolean showServer, boolean vertical);
    
    public abstract LanguageSelectorPanel createLanguagePanel(ValueListener valueListener, StringActionListener settingsListener);
}
