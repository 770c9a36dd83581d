/*
 * Routes a Start button click to ServicePanel.start, which launches the realtime session and opens
 * its window; a null panel is rejected at construction.
 */
package CVS.ui.install;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class StartListener implements ActionListener {

    final ServicePanel panel;

    StartListener(ServicePanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.start();
    }

}
