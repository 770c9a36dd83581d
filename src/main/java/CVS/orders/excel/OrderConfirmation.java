/*
 * Asks the user to confirm an order action for one order id and hands the answer back to a waiting
 * caller. askConfirmation queues a ConfirmationTask through ThreadSupport, then polls every 10 ms
 * until showConfirmation sets the finished flag or the object is released. showConfirmation shows
 * a confirmation dialog and records whether it was confirmed. The flags are volatile because the
 * task may run on a thread other than the polling one.
 */
package CVS.orders.excel;

import CVS.LifecycleObject;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.Component;
import java.util.HashMap;

class OrderConfirmation extends LifecycleObject {
   private Component parent;
   private String orderId;
   /**
    * Starts false, so a release, a failure while showing the dialog or a cancel all read as not
    * confirmed.
    */
   private volatile boolean confirmed = false;
   private volatile boolean finished = false;

   public OrderConfirmation(final Component parent, final String orderId) {
      this.parent = parent;
      this.orderId = orderId;
   }

   @Override
   public void release() {
      if (isReleased2()) {
         return;
      }

      parent = null;

      super.release();
   }

   /**
    * Sets finished even when building or showing the dialog fails, so the waiting caller is not
    * left polling; a released object returns without setting it.
    */
   final void showConfirmation(final OrderAction action) {
      if (isReleased2()) {
         return;
      }

      try {
         HashMap tokens = new HashMap(2);

         tokens.put("action", actionName(action));
         tokens.put("rejectedOrderId", orderId);
         String message = Messages.getMessage("OrderEntry", "id_excel_confirmation", tokens);

         ConfirmationDialog dialog = new ConfirmationDialog(message, Messages.getMessage("Properties", "id_continue"), "Cancel");
         dialog.setTitle(action.toString() + " Orders");
         dialog.showPopupOnTop(parent, true);

         confirmed = dialog.wasConfirmed();

         dialog.close();
      }
      catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "OPM - perform confirmation for oe action");
      }

      finished = true;
   }

   /**
    * Maps each action to its localized lowercase verb for the message; an unmatched action gives
    * an empty string.
    */
   private String actionName(final OrderAction action) {
      String result = "";
      if (action == OrderAction.PLACE) {
         result = Messages.getMessage("OrderEntry", "id_place").toLowerCase();
      }
      else if (action == OrderAction.CANCEL) {
         result = Messages.getMessage("OrderEntry", "Cancel").toLowerCase();
      }
      else if (action == OrderAction.AMEND) {
         result = Messages.getMessage("OrderEntry", "id_amend").toLowerCase();
      }

      return result;
   }

   /**
    * Blocks the calling thread until the dialog is answered; returns false at once if already
    * released.
    */
   public boolean askConfirmation(final OrderAction action) {
      if (isReleased2()) {
         return false;
      }

      try {
         ThreadSupport.invokeNowOrLater(new ConfirmationTask(this, action));
         // Releasing the object elsewhere also ends the wait, returning whatever confirmed holds
         // at that moment.
         while (!finished && !isReleased2()) {
            Thread.sleep(10);
         }
      }
      catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "OPM - wait for confirmation");
      }

      return confirmed;
   }
}
