/*
 * Routes an Install button click to the install panel, which passes the path field's current text
 * to AlgoManager.
 */
package CVS.ui.install;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class InstallListener implements ActionListener {

    final InstallPanel panel;

    InstallListener(InstallPanel panel) {
        // A null panel is rejected at construction, so a click can never hit a null reference.
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.install();
    }

}
