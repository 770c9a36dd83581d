package CVS.order.action;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

/**
 * Shows a warning that there is no connection to an order entry server.
 *
 */
class NotConnectedWarning extends RunnableTask {
   NotConnectedWarning(RejectCareOrderAction action) {
   }

   /**
    * Shows the localized warning over the application's active window, with the localized
    * "Warning" as title.
    */
   @Override
   protected void execute() {
      new MessageWindow(Messages.getMessage("OrderEntry", "You are not connected to an Order Entry server."))
            .showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage(
            "OrderEntry", "Warning"), true);
   }
}
