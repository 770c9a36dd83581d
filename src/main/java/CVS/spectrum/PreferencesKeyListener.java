/*
 * Maps Enter to Apply and Escape to Cancel through the panel's action listener, so keys take the
 * same path as the buttons.
 */
package CVS.spectrum;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class PreferencesKeyListener extends KeyListenerAdapter {

  final SpectrumPreferencesPanel panel;

  PreferencesKeyListener(SpectrumPreferencesPanel panel) {
    Objects.requireNonNull(panel);
    this.panel = panel;
  }

  @Override
  public void handlePressed(KeyEvent e) {
    // Key characters are compared with key-code constants whose values equal the Enter and Escape
    // characters.
    if (e.getKeyChar() == KeyEvent.VK_ENTER)
      panel.actionListener.actionPerformed("Apply");
    else if (e.getKeyChar() == KeyEvent.VK_ESCAPE)
      panel.actionListener.actionPerformed("Cancel");
  }
}
