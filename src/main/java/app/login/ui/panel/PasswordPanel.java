/*
 * Builds the shared parts of the login password panel: a label, a password field wired to the
 * caller's action listener, a forgot-password link built from the credentials source, and a
 * two-factor button wired to the string listener. The constructor calls the subclass's buildLayout
 * last, after all four widgets exist. Accessors return the field's text and its secure password
 * separately. destroy tears down the link and the button and removes every action listener from
 * the field.
 */
package app.login.ui.panel;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.editors.PasswordField;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;
import CVS.login.CredentialsSource;
import CVS.login.ForgotPasswordLink;
import CVS.login.IconButton;
import CVS.i18n.Messages;

import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public abstract class PasswordPanel extends ComponentPanel {
    protected final JLabel label;
    protected final PasswordField passwordField;
    protected final IconButton twoFactorField;
    protected final ForgotPasswordLink statusPanel;

    public PasswordPanel(StringActionListener buttonListener, CredentialsSource credentials, ActionListener listener) {
        label = new JLabel(Messages.getMessage("General", "id_settings_password"));
        
        passwordField = new PasswordField("", true);
        passwordField.transferFocus();
        passwordField.addActionListener(listener);
        
        statusPanel = new ForgotPasswordLink(this, credentials);
        
        twoFactorField = new IconButton(
            "2FA", IconLoader.loadIcon("Login 2FA"), Messages.getMessage("General", "id_login_2FA"));
        twoFactorField.addClickListener(buttonListener);
        
        buildLayout();
    }
    
    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        statusPanel.destroy();
        twoFactorField.destroy();
        // Removes every ActionListener on the field, not only the one added in the constructor.
        ActionListener[] listeners = 
            passwordField.getListeners(ActionListener.class);
        for (ActionListener listener : listeners) {
            passwordField.removeActionListener(listener);
        }
        
        super.destroy();
    }
    
    abstract void buildLayout();
    
    public void setPassword(String password) {
        passwordField.setText(password);
    }
    
    public PasswordField getPasswordField() {
        return passwordField;
    }
    
    public void setTwoFactorEnabled(boolean twoFactorEnabled) {
        twoFactorField.setEnabled(twoFactorEnabled);
    }
    
    public String getPassword() {
        return passwordField.getText();
    }
    
    public void focusPassword() {
        passwordField.requestFocus();
    }
    
    public String getSecurePassword() {
        // Unlike getPassword, which reads the field's text, this returns the field's own
        // getPassword result.
        return passwordField.getPassword();
    }
    
    public void setLabelText(String text) {
        label.setText(text);
    }
    
    public void refreshStatus() {
        statusPanel.refreshText();
    }
    
    public int getStatusWidth() {
        // Uses the link's preferred width, so the result follows its current text and font.
        return statusPanel.getPreferredSize().width;
    }
    
    public String getLabelText() {
        return label.getText();
    }
    
    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // A null label means setFont was called before the constructor created the widgets, so
        // there is nothing else to restyle yet.
        if (label == null) {
            return;
        }
        label.setFont(font);
        statusPanel.setFont(font);
        statusPanel.refreshText();
        twoFactorField.setFont(font);
        passwordField.setFont(font);
    }
}
