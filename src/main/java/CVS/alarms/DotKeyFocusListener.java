/*
 * Moves keyboard focus in the add-email dialog to its suffix field when '.' is typed, and consumes
 * the key so the dot itself is not entered in the current field.
 */
package CVS.alarms;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class DotKeyFocusListener extends KeyListenerAdapter
{

   final AddEmailDialog dialog;

   DotKeyFocusListener(AddEmailDialog dialog)
   {
      super();
      Objects.requireNonNull(dialog);
      
      this.dialog = dialog;
   }

   @Override
   public void handleTyped(KeyEvent e)
   {
      if (e.getKeyChar() == '.')
      {
         dialog.suffixField.requestFocus();
         e.consume();
      }
   }
}
