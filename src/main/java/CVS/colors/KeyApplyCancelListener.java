/*
 * Maps key presses in the owner panel to commands: Enter sends "Apply" and Escape sends "Cancel".
 */
package CVS.colors;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class KeyApplyCancelListener extends KeyListenerAdapter {
  final OpmPropertiesPanel owner;

  KeyApplyCancelListener(OpmPropertiesPanel panel) {
    super();
    Objects.requireNonNull(panel);
    owner = panel;
  }

  @Override
  public void handlePressed(KeyEvent e) {
    // Compares the typed character with the key codes; any other key does nothing.
    if (e.getKeyChar() == KeyEvent.VK_ENTER)
      owner.onCommand("Apply");
    else if (e.getKeyChar() == KeyEvent.VK_ESCAPE)
      owner.onCommand("Cancel");
  }
}
