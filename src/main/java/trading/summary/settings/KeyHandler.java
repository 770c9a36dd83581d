/*
 * Maps key presses in the settings editor to panel commands: Enter runs "Apply" and Escape runs
 * "Cancel" through SettingsPanel.onCommand, and other keys are ignored.
 */
package trading.summary.settings;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class KeyHandler extends KeyListenerAdapter {
  final SettingsPanel panel;
  
  KeyHandler(SettingsPanel panel) {
    super();
    Objects.requireNonNull(panel);
    this.panel = panel;
  }
  
  @Override
  public void handlePressed(KeyEvent e) {
    if (e.getKeyChar() == '\n')
      panel.onCommand("Apply");
    else if (e.getKeyChar() == '\u001B')
      panel.onCommand("Cancel");
  }
}
