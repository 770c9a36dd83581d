/*
 * Turns Enter and Escape presses into the properties dialog's Apply and Cancel commands by calling
 * onCommand with the same strings its buttons send; other keys are ignored.
 */
package CVS.blotter;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class ApplyCancelKeyListener extends KeyListenerAdapter {
   final BlotterPropertiesDialog dialog;

   ApplyCancelKeyListener(BlotterPropertiesDialog dialog) {
      Objects.requireNonNull(dialog);
      this.dialog = dialog;
   }

   @Override
   public void handlePressed(KeyEvent event) {
      if (event.getKeyChar() == '\n') {
         this.dialog.onCommand("Apply");
      } else if (event.getKeyChar() == '\u001b') {
         this.dialog.onCommand("Cancel");
      }

   }
}
