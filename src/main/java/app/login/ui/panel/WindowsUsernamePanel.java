/*
 * Lays out the Windows username panel with the label above the username field in column 0; the
 * field fills the column horizontally, is fixed at LoginFrame5.INPUT_SIZE and, like the panel, is
 * transparent.
 */
package app.login.ui.panel;

import CVS.login.LoginFrame5;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

public class WindowsUsernamePanel extends UsernamePanel {
    public WindowsUsernamePanel(ActionListener listener) {
        super(listener);
    }
    
    @Override
    protected void buildLayout() {
        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets.bottom = 2;
        
        constraints.gridx = 0;
        add(label, constraints);
        // Fill and weight are set after the label is added, so only the field stretches.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        add(usernameField, constraints);
        usernameField.setFixedSize(LoginFrame5.INPUT_SIZE);
        usernameField.setOpaque(false);
        setOpaque(false);
    }
}
