/*
 * Moves keyboard focus in the add-email dialog to its domain field when '@' is typed, and consumes
 * the key so the '@' itself is not entered in the current field.
 */
package CVS.alarms;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class AtKeyFocusListener extends KeyListenerAdapter 
{

   final AddEmailDialog dialog;

   AtKeyFocusListener(AddEmailDialog dialog)
   {
      super();
      Objects.requireNonNull(dialog);
      
      this.dialog = dialog;
   }

   @Override
   public void handleTyped(KeyEvent e)
   {
      if (e.getKeyChar() == '@')
      {
         dialog.domainField.requestFocus();
         e.consume();
      }
   }
}
