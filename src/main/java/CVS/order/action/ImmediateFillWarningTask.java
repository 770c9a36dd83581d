/*
 * Shows a Yes/No warning that an order will be filled immediately and stores the answer in the
 * shared ConfirmResult. The message buffer is only read into a String here, on the Swing thread,
 * when the task runs.
 */
package CVS.order.action;

import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.MonitorTask;

import java.awt.Component;

class ImmediateFillWarningTask extends MonitorTask {
   final StringBuffer message;
   final Component parent;
   final ConfirmResult result;

   ImmediateFillWarningTask(StringBuffer m, Component p, ConfirmResult r) {
      this.message = m;
      this.parent = p;
      this.result = r;
   }

   @Override
   public void execute() {
      ConfirmationDialog confirmationOnImmediateFill = new ConfirmationDialog(this.message.toString(),
            true, "Yes", "No", null, null, IconLoader.loadIcon("Close Modern Large"));
      // Unlike the group warning, the parent is used as given, with no fallback window.
      confirmationOnImmediateFill.showPopupTitled(this.parent, Messages.getMessage("OrderEntry", "Warning"),
            true);
      this.result.approved = confirmationOnImmediateFill.wasConfirmed();
   }
}
