/*
 * Lays out the Windows password panel on a grid: the label on the left and the forgot-password
 * link on the right of the first row, the password field across two columns below them, and the
 * two-factor button in column 2 beside the field. Any layout failure is reported rather than
 * thrown, so construction of the panel still completes.
 */
package app.login.ui.panel;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.login.CredentialsSource;
import CVS.login.LoginFrame5;
import CVS.util.ErrorReporter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

public class WindowsPasswordPanel extends PasswordPanel {
    public WindowsPasswordPanel(
        StringActionListener buttonListener, 
        CredentialsSource credentials, 
        ActionListener listener)
    {
        super(buttonListener, credentials, listener);
    }

    @Override
    protected void buildLayout() {
        try {
            setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.weightx = 1;
            constraints.anchor = GridBagConstraints.WEST;
            add(label, constraints);
            
            constraints.anchor = GridBagConstraints.EAST;
            constraints.gridx = 1;
            // A new Insets object gives a 2-pixel bottom gap to the link and to every cell added
            // after it.
            constraints.insets = new Insets(0, 0, 2, 0);
            add(statusPanel, constraints);
            
            constraints.anchor = GridBagConstraints.WEST;
            constraints.gridwidth = 2;
            constraints.gridx = 0;
            constraints.gridy = 1;
            add(passwordField, constraints);
            
            // gridwidth goes back to 1; otherwise the button would also span two columns.
            constraints.gridwidth = 1;
            constraints.gridx = 2;
            add(twoFactorField, constraints);
            passwordField.setFixedSize(LoginFrame5.INPUT_SIZE);
            setOpaque(false);
        }catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Login v2 - create password panel");
        }
    }
}
