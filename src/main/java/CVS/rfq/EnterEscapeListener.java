/*
 * Turns key presses in the properties panel into commands: Enter runs "Apply" and Escape
 * (character 27) runs "Cancel" on the owning panel.
 */
package CVS.rfq;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class EnterEscapeListener extends KeyListenerAdapter
{
  final RfqPropertiesPanel owner;

  EnterEscapeListener(RfqPropertiesPanel owner)
  {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void handlePressed(KeyEvent k)
  {
    // Compares the typed character, not the key code; every other key is ignored.
    if (k.getKeyChar() == '\n')
      owner.onCommand("Apply");
    else if (k.getKeyChar() == 27)
      owner.onCommand("Cancel");
  }
}
