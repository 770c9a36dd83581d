/*
 * Holds the order, ticket, result and cancel state in volatile fields for cross-thread reads. The
 * constructor rejects a null PlaceOrderAction but keeps no reference to it.
 */
package CVS.order.action;

import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderGroup;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

class PendingAction {
   volatile AccountDescription order = null;
   volatile MultiLegOrder ticket = null;
   volatile OrderGroup result;
   volatile boolean cancelled;

   PendingAction(PlaceOrderAction action) {
      Objects.requireNonNull(action);
      this.result = null;
   }

   public boolean hasTicket() {
      return this.ticket != null;
   }
}
