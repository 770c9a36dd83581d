/*
 * Listener that records whether orders take their accounts from the Excel file or from the current
 * account; any other command leaves the setting unchanged.
 */
package CVS.orders.excel;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class SourceSwitchListener implements StringActionListener {
   final PlaceOrdersFromExcelPanel owner;

   SourceSwitchListener(final PlaceOrdersFromExcelPanel theOwner) {
      owner = Objects.requireNonNull(theOwner);
   }

   @Override
   public void actionPerformed(final String command) {
      if (command.equals("on accounts from Excel")) {
         owner.useExcelAccounts = true;
      }
      else if (command.equals("on current account")) {
         owner.useExcelAccounts = false;
      }
   }
}
