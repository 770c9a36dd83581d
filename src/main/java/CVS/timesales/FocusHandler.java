/*
 * On focus loss, reloads the owner pane's contract from its contract field, but only when the
 * field holds a contract and is dirty; loadContract gets false. Focus gain does nothing.
 */
package CVS.timesales;

import CVS.contract.Contract;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

class FocusHandler implements FocusListener {
   final TimeSalesPane owner;

   FocusHandler(TimeSalesPane owner) {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void focusGained(FocusEvent e) {
   }

   @Override
   public void focusLost(FocusEvent e) {
      Contract selectedContract = this.owner.contractField.getContract();
      if (selectedContract != null && this.owner.contractField.isDirty()) {
         this.owner.loadContract(selectedContract, false);
      }

   }
}
