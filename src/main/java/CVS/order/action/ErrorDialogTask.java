/*
 * Shows a modal error window with the given text over the application's active window, titled with
 * the localized order-entry error text; checkGiveUp schedules it with a give-up status name.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.Objects;

class ErrorDialogTask extends RunnableTask {
   final String message;

   ErrorDialogTask(CancelReplaceAtMarketAction action, String message) {
      super();
      this.message = message;
      Objects.requireNonNull(action);
   }

   @Override
   public void execute() {
      MessageWindow window = new MessageWindow(this.message, MessageWindow.errorLevel);
      window.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Order Entry Error"), true);
   }
}
