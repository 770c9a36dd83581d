/*
 * Closes a ModelSettingsPanel from either the OK/Cancel pane or the keyboard: Enter acts as "Ok"
 * and Escape as "Cancel", both through actionPerformed.
 */
package CVS.ui.options;

import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

class OkCancelListener extends KeyAdapter implements StringActionListener {

  final ModelSettingsPanel owner;

  OkCancelListener(ModelSettingsPanel owner) {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(String action) {
    // Only the exact string "Ok" confirms; any other action string counts as cancel. Either way
    // the owner is asked to close.
    if (action.equals("Ok")) {
      owner.confirmed = true;
    } else {
      owner.confirmed = false;
    }
    owner.requestClose();
  }

  /**
   * Acts on key release, not key press. Keys other than Enter and Escape are ignored.
   */
  @Override
  public void keyReleased(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
      actionPerformed("Ok");
    } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
      actionPerformed("Cancel");
    }
  }

}
