/*
 * Monitor task that carries one order action to an OrderConfirmation and, when executed, asks it
 * to show the confirmation for that action.
 */
package CVS.orders.excel;

import CVS.util.MonitorTask;

import java.util.Objects;

class ConfirmationTask extends MonitorTask {
   final OrderAction action;
   final OrderConfirmation owner;

   ConfirmationTask(final OrderConfirmation theOwner, final OrderAction action) {
      this.action = action;
      owner = Objects.requireNonNull(theOwner);
   }

   @Override
   protected void execute() {
      owner.showConfirmation(action);
   }
}
