/*
 * Swing task that shows the give-up warning as a confirm window over the active window. It then
 * writes the user's choice into the shared ActionStatus, which confirmGiveUpFills reads once
 * invokeAndWait has returned.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.ComponentsV2.InvocationMode;
import CVS.ComponentsV2.dialogs.ConfirmWindow;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderMessageWindow;
import CVS.util.RunnableTask;

class GiveUpWarningTask extends RunnableTask {
   final ActionStatus status;

   GiveUpWarningTask(ActionStatus status) {
      this.status = status;
   }

   @Override
   protected void execute() {
      ConfirmWindow window = new ConfirmWindow("Some of the fills involved in this action are Give-Up fills. This action will generate regular, non-GiveUp orders. Do you want to continue?", true, OrderMessageWindow.warningLevel, OrderEntrySettings.getInstance().getFont());
      window.setPopupMode(InvocationMode.DELAY_UNTIL_VISIBLE);
      window.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "GiveUp fills Warning"), true);
      // ready takes whatever isConfirmed() reports after showPopupTitled returns.
      this.status.ready = window.isConfirmed();
   }
}
