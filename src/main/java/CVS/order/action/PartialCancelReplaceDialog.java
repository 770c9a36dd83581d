/*
 * Asks, in a Yes/No dialog over the active window, whether to cancel/replace only the group orders
 * that were found; perform runs it when the group has more tags than orders returned. The answer
 * goes into the shared ConfirmationResult2 and sets the action's statusCode to 1 or 2.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.IconLoader;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.util.RunnableTask;

import java.util.Objects;

class PartialCancelReplaceDialog extends RunnableTask {
   final ConfirmationResult2 confirmation;
   final CancelReplaceAtMarketAction action;

   PartialCancelReplaceDialog(CancelReplaceAtMarketAction action, ConfirmationResult2 confirmation) {
      super();
      this.confirmation = confirmation;
      this.action = Objects.requireNonNull(action);
   }

   @Override
   protected void execute() {
      StringBuffer sb = new StringBuffer();
      sb.append("Some orders from this group order can't be cxl/r \n");
      sb.append("because their accounts are not loaded \n");
      sb.append("are you sure you want to cxl/r just the rest of them?");
      ConfirmationDialog dialog = new ConfirmationDialog(sb.toString(), true, "Yes", "No", null, null, IconLoader.loadIcon("Close Modern Large"));
      dialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), "Warning", true);
      this.confirmation.accepted = dialog.wasConfirmed();
      this.action.statusCode = dialog.wasConfirmed() ? 1 : 2;
      dialog.dispose();
   }
}
