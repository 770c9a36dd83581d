/*
 * Turns Enter and Escape key presses inside the settings dialog into the panel's Apply and Cancel
 * commands.
 */
package CVS.equities.monitor.settings;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class ApplyKeyListener extends KeyListenerAdapter {
    final SettingsPanel panel;

    /**
     * A null panel fails here, at construction, instead of on the first key press.
     */
    ApplyKeyListener(SettingsPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void handlePressed(KeyEvent event) {
        // Enter applies, Escape cancels
        if (event.getKeyChar() == '\n') {
            this.panel.onCommand("Apply");
        } else if (event.getKeyChar() == '\u001b') {
            this.panel.onCommand("Cancel");
        }
    }
}
