/*
 * Routes string commands from the change-password panel: the change-password label submits the
 * change and the OK label hides the panel.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class DialogActionListener extends Object implements StringActionListener {
   final ChangePasswordPanel dialog;

   @Override
   public void actionPerformed(String command) {
      // Null or unrecognised commands fail both tests and do nothing.
      if (command != null && command.equals(ChangePasswordPanel.CHANGE_PASSWORD_LABEL)) {
         this.dialog.submitChange();
      } else if (command != null && command.equals(ChangePasswordPanel.OK_LABEL)) {
         this.dialog.hide();
      }
      return;
   }

   DialogActionListener(ChangePasswordPanel dialog) {
      super();
      Objects.requireNonNull(dialog);
      this.dialog = dialog;
      return;
   }
}
