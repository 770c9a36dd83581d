/*
 * Worker task that runs the owning panel's cancelOrders step, then re-enables the cancel button
 * once that call returns.
 */
package CVS.orders.excel;

import CVS.util.WorkerThread;

import java.util.Objects;

class CompleteTask extends WorkerThread {
   final PlaceOrdersFromExcelPanel owner;

   CompleteTask(final PlaceOrdersFromExcelPanel theOwner, final String theName) {
      super(theName);
      owner = Objects.requireNonNull(theOwner);
   }

   @Override
   public void doWork() {
      owner.cancelOrders();
      owner.cancelOrdersButton.setEnabled(true);
   }
}
