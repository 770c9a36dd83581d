/*
 * Monitor task that, when executed, asks the owning panel to choose an Excel file.
 */
package CVS.orders.excel;

import CVS.util.MonitorTask;

import java.util.Objects;

class RefreshTask extends MonitorTask {
   final PlaceOrdersFromExcelPanel owner;

   RefreshTask(final PlaceOrdersFromExcelPanel theOwner) {
      owner = Objects.requireNonNull(theOwner);
   }

   @Override
   public void execute() {
      owner.chooseExcelFile();
   }
}
