/*
 * Key listener that the settings panel attaches to its tabs. Enter sends the Apply command and
 * Escape sends Cancel to the panel's onCommand, so the keyboard follows the same path as the
 * buttons.
 */
package CVS.enlt;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;

/**
 * Applies the settings on Enter and cancels on Escape.
 */
class SettingsKeyHandler extends KeyListenerAdapter {
    final AccountRiskMonitorSettingsPanel panel;

    SettingsKeyHandler(AccountRiskMonitorSettingsPanel panel) {
        super();

        this.panel = panel;
    }

    @Override
    public void handlePressed(KeyEvent e) {
        if (e.getKeyChar() == KeyEvent.VK_ENTER) {
            this.panel.onCommand("Apply");
        } else if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
            this.panel.onCommand("Cancel");
        }
    }
}
