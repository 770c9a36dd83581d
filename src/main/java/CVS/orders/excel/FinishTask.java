/*
 * Worker task that runs the owning panel's placeOrders step, then re-enables the place button once
 * that call returns.
 */
package CVS.orders.excel;

import CVS.util.WorkerThread;

import java.util.Objects;

class FinishTask extends WorkerThread {
   final PlaceOrdersFromExcelPanel owner;

   FinishTask(final PlaceOrdersFromExcelPanel theOwner, final String theName) {
      super(theName);
      owner = Objects.requireNonNull(theOwner);
   }

   @Override
   public void doWork() {
      owner.placeOrders();
      owner.placeOrdersButton.setEnabled(true);
   }
}
