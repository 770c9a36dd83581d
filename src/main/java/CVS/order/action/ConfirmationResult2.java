/*
 * Holds a dialog's answer and chosen orders; volatile so the calling thread sees what the dialog
 * task wrote.
 */
package CVS.order.action;

import CVS.collections.ObjectListView;

import java.util.Objects;

class ConfirmationResult2 {
   volatile ObjectListView orders;
   volatile boolean accepted;

   ConfirmationResult2(CancelReplaceAtMarketAction action) {
      Objects.requireNonNull(action);
      this.orders = null;
   }
}
