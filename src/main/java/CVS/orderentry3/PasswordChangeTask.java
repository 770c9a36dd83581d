/*
 * Changes an account password as a long operation, then updates the panel. doWork calls the
 * service and records success or an error message in the shared result. complete reads that result
 * afterwards and either shows the failure or stores the new password and starts a connection
 * restart.
 */
package CVS.orderentry3;

import CVS.orderentry2.Account;
import CVS.r.api.SessionException;
import CVS.ComponentsV2.dialogs.MessageType;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.r.order.AccountSettings;
import CVS.util.ErrorReporter;
import CVS.util.LargeOperation;

import java.util.Objects;

import javax.swing.Box;
import javax.swing.JOptionPane;

class PasswordChangeTask extends LargeOperation {
   final Account service;
   final PasswordChangeResult result;
   final ChangePasswordPanel dialog;

   @Override
   public void doWork() {
      try {
         this.service.changePassword(this.dialog.settings, this.dialog.newPasswordField.getPassword());
         this.result.success = true;
         return;
      } catch(SessionException e) {
         e.printStackTrace();
         this.result.errorMessage = e.getMessage();
         this.result.success = false;
         return;
      } catch(Throwable e) {
         this.result.success = false;
         this.result.errorMessage = null;
         ErrorReporter.report(e, this.getClass(), "Exception when changing password");
         return;
      }
   }

   @Override
   public void prepare() {
      return;
   }

   @Override
   public void complete() {
      // On failure the panel stays open, and the change button is enabled again only while the
      // service is online.
      if (!this.result.success) {
         this.dialog.add(Box.createVerticalStrut(90));
         if (this.result.errorMessage != null) {
            this.dialog.statusLabel.setText("Failed! ");
            MessageWindow window = new MessageWindow(this.result.errorMessage, MessageType.Error);
            window.setWindowType(2);
            window.showPopupTitled(this.dialog, "Change Password Failed", true);
         } else {
            this.dialog.statusLabel.setText("Password change FAILED...");
         }
         if (this.service.isOnline()) {
            this.dialog.changeButton.setEnabled(true);
         }
         return;
      }
      this.dialog.statusLabel.setText("Password changed successfully...");
      // The service gets the panel's settings object and a copy holding the new password. The
      // panel's object is changed only after this call, so the call still sees the old password.
      AccountSettings settings = new AccountSettings();
      settings.copyFrom(this.dialog.settings);
      settings.setProperty(AccountSettings.passwordKey, this.dialog.newPasswordField.getPassword());
      this.service.updateSettings(this.dialog.settings, settings);
      this.dialog.settings.setProperty(AccountSettings.passwordKey, this.dialog.newPasswordField.getPassword());
      this.dialog.changeButton.setEnabled(false);
      this.dialog.changeButton.setVisible(false);
      this.dialog.okButton.setVisible(true);
      JOptionPane.showMessageDialog(this.dialog,
            "Connection for " + this.dialog.settings + " will be restarted using the new password.",
            "Restart connection", JOptionPane.INFORMATION_MESSAGE);
      // Starts only after the information dialog is dismissed, and logs out and back in with the
      // updated settings.
      new ConnectionRestartTask(this, "LogoutLoginAfterPassChange", this.service).start();
      this.dialog.hide();
      return;
   }

   PasswordChangeTask(ChangePasswordPanel dialog, boolean flag, Account service, PasswordChangeResult result) {
      super(flag);
      this.service = service;
      this.result = result;
      Objects.requireNonNull(dialog);
      this.dialog = dialog;
      return;
   }
}
