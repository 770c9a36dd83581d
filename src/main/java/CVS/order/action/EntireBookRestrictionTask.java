/*
 * Shows a modal, localized message saying the action is restricted in Entire Book mode, titled
 * through the OrderEntry bundle and parented to the application's active window.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.MonitorTask;

class EntireBookRestrictionTask extends MonitorTask {
   @Override
   protected void execute() {
      String message = Messages.getMessage("OrderEntry",
            "Action is restricted in Entire Book mode");
      String title = Messages.getMessage("OrderEntry", "Entire Book Order Management");
      (new MessageWindow(message)).showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
            title, true);
   }
}
