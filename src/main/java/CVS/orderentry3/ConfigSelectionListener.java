/*
 * Recomputes the panel's button states each time the config list selection changes.
 */
package CVS.orderentry3;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ConfigSelectionListener implements ListSelectionListener {
    final ServerConfigPanel panel;

    ConfigSelectionListener(ServerConfigPanel panel) {
        this.panel = panel;
    }

    @Override
    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        // Runs for every selection event, including ones still adjusting.
        panel.updateButtonStates();
    }
}
