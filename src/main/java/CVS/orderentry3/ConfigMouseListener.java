/*
 * Turns a left-button double-click on the config list into the same edit action as the Edit
 * button.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;

class ConfigMouseListener extends MouseListenerAdapter {
    final ServerConfigPanel panel;

    ConfigMouseListener(ServerConfigPanel panel) {

        this.panel = panel;
    }

    @Override
    public void handleClicked(MouseEvent event) {
        if (event.getButton() == MouseEvent.BUTTON1 && event.getClickCount()==2) {
            // Edit is enabled only while a config is selected, so a double-click with no selection
            // does nothing.
            if (panel.editButton.isEnabled()) {
                panel.handleAction("Edit Config");
            }
        }
    }
}
