/*
 * Shows the modal fat-finger warning dialog, telling it whether several orders are involved. It
 * then copies the user's confirmation into the shared ConfirmResult and disposes the dialog. The
 * caller runs it with invokeAndWait and reads the result afterwards.
 */
package CVS.order.action;

import CVS.orderentry3.FatFingerWarningDialog;
import CVS.util.MonitorTask;

import java.awt.Component;

class FatFingerWarningTask extends MonitorTask {
   final boolean multipleAccounts;
   final Component parent;
   final ConfirmResult result;

   FatFingerWarningTask(boolean multipleAccounts, Component p, ConfirmResult r) {
      this.multipleAccounts = multipleAccounts;
      this.parent = p;
      this.result = r;
   }

   @Override
   public void execute() {
      FatFingerWarningDialog ffwd = new FatFingerWarningDialog(this.multipleAccounts);
      ffwd.showPopupOnTop(this.parent, true);
      this.result.approved = ffwd.getConfirmed();
      ffwd.dispose();
   }
}
