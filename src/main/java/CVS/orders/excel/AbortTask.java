/*
 * Worker task that runs the owning panel's amendOrders step, then re-enables the amend button once
 * that call returns.
 */
package CVS.orders.excel;

import CVS.util.WorkerThread;

import java.util.Objects;

class AbortTask extends WorkerThread {
   final PlaceOrdersFromExcelPanel owner;

   AbortTask(final PlaceOrdersFromExcelPanel theOwner, final String theName) {
      super(theName);
      owner = Objects.requireNonNull(theOwner);
   }

   @Override
   public void doWork() {
      owner.amendOrders();
      owner.amendOrdersButton.setEnabled(true);
   }
}
