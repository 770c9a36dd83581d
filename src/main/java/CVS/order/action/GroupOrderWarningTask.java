/*
 * Asks a Yes/No question about placing an order for a whole account group, with a localized
 * "Warning" title. The answer goes into the shared ConfirmResult, which the caller reads after
 * invokeAndWait returns.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.MonitorTask;

import java.awt.Component;

class GroupOrderWarningTask extends MonitorTask {
   final String message;
   final Component parent;
   final ConfirmResult result;

   GroupOrderWarningTask(String m, Component p, ConfirmResult r) {
      this.message = m;
      this.parent = p;
      this.result = r;
   }

   @Override
   public void execute() {
      try {
         ConfirmationDialog confirmation = new ConfirmationDialog(this.message, true, "Yes", "No",
               null, null, IconLoader.loadIcon("Close Modern Large"));
         // Falls back to the application's active window when no parent was given.
         confirmation.showPopupTitled(this.parent != null ? this.parent
               : CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry",
                     "Warning"), true);
         this.result.approved = confirmation.wasConfirmed();
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass());
         this.result.approved = false;
      }

   }
}
