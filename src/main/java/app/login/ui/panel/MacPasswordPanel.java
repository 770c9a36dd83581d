/*
 * Lays out the Mac password panel: the label and the forgot-password link share the first row, the
 * password field spans two columns below them, and the two-factor button sits in column 2 beside
 * the field. The field is fixed at LoginFrame5.INPUT_SIZE and the panel is transparent.
 */
package app.login.ui.panel;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.login.CredentialsSource;
import CVS.login.LoginFrame5;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

public class MacPasswordPanel extends PasswordPanel {
    public MacPasswordPanel(StringActionListener buttonListener, CredentialsSource credentials, ActionListener listener) {
        super(buttonListener, credentials, listener);
    }

    @Override
    protected void buildLayout() {
        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = 1;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets.left = 3;
        add(label, constraints);
        
        constraints.insets.left = 0;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridx = 1;
        // A new Insets object gives a 2-pixel bottom gap to the link and to every cell added after
        // it.
        constraints.insets = new Insets(0, 0, 2, 0);
        add(statusPanel, constraints);
        
        constraints.anchor = GridBagConstraints.WEST;
        // Spanning columns 0 and 1 places the field under both the label and the link.
        constraints.gridwidth = 2;
        constraints.gridx = 0;
        constraints.gridy = 1;
        add(passwordField, constraints);
        
        // gridwidth goes back to 1 so that the button takes only column 2.
        constraints.gridwidth = 1;
        constraints.gridx = 2;
        add(twoFactorField, constraints);
        passwordField.setFixedSize(LoginFrame5.INPUT_SIZE);
        setOpaque(false);
    }
}
