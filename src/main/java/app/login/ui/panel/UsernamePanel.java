/*
 * Holds the login username label and text field, wires the caller's action listener to the field,
 * and leaves placement to the subclass's buildLayout, which the constructor calls once both
 * widgets exist. Accessors read and write the field text and move focus to it. destroy removes
 * every action listener from the field before disposing of it.
 */
package app.login.ui.panel;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.editors.EditorField;
import CVS.i18n.Messages;

import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public abstract class UsernamePanel extends ComponentPanel {
    protected final JLabel label;
    protected final EditorField usernameField;
    
    public UsernamePanel(ActionListener listener) {
        label = new JLabel(Messages.getMessage("General", "id_settings_username"));
        usernameField = new EditorField("Username");
        usernameField.transferFocus();
        usernameField.addActionListener(listener);
        
        buildLayout();
    }
    
    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        // Every ActionListener is removed, including any added by other code through
        // getUsernameField, before the field is disposed.
        ActionListener[] listeners = 
            usernameField.getListeners(ActionListener.class);
        for (ActionListener listener : listeners) {
            usernameField.removeActionListener(listener);
        }
        usernameField.dispose();
        
        super.destroy();
    }
    
    abstract void buildLayout();
    
    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // usernameField is null only before the constructor assigns it, so setFont then updates
        // only the panel itself.
        if (usernameField == null) {
            return;
        }
        usernameField.setFont(font);
        label.setFont(font);
    }
    
    public String getUsername() {
        return usernameField.getText();
    }
    
    public void setUsername(String username) {
        usernameField.setText(username);
    }
    
    public EditorField getUsernameField() {
        return usernameField;
    }
    
    public void focusUsername() {
        usernameField.requestFocus();
    }
    
    public void setLabelText(String text) {
        label.setText(text);
    }
}
