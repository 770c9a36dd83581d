/*
 * Lays out the Mac username panel with the label, indented 3 pixels, above the username field in
 * column 0. The field stretches across the column, is fixed at LoginFrame5.INPUT_SIZE and, like
 * the panel, is transparent.
 */
package app.login.ui.panel;

import CVS.login.LoginFrame5;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

public class MacUsernamePanel extends UsernamePanel {
    public MacUsernamePanel(ActionListener listener) {
        super(listener);
    }
    
    @Override
    protected void buildLayout() {
        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets.bottom = 2;
        
        constraints.gridx = 0;
        constraints.insets.left = 3;
        add(label, constraints);
        // The field keeps the 2-pixel bottom gap but not the label's 3-pixel indent, and it alone
        // fills the column horizontally.
        constraints.insets.left = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        add(usernameField, constraints);
        usernameField.setFixedSize(LoginFrame5.INPUT_SIZE);
        usernameField.setOpaque(false);
        setOpaque(false);
    }
}
