/*
 * Routes a Browse button click to the owning install panel, which opens a file chooser and writes
 * the chosen path back into its field.
 */
package CVS.ui.install;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class BrowseListener implements ActionListener {

    final InstallPanel panel;

    BrowseListener(InstallPanel panel) {
        // A null panel is rejected at construction, so a click can never hit a null reference.
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.browse();
    }
}
