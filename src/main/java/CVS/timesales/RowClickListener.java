/*
 * Drop handler for the owner pane: a dropped contract is put into the contract field and the
 * field's action listeners are fired; dropped text is ignored.
 */
package CVS.timesales;

import CVS.ComponentsV2.dnd.ComponentStream;
import CVS.ComponentsV2.dnd.ContractDropHandler;

import java.awt.Point;
import java.util.Objects;

class RowClickListener extends ContractDropHandler {
   final TimeSalesPane owner;

   RowClickListener(TimeSalesPane owner) {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void dropText(String text, Point location) {
   }

   @Override
   public void dropContract(ComponentStream componentStream, Point location) {
      this.owner.contractField.setContract(componentStream.lookupEntry());
      this.owner.contractField.fireActionListeners();
   }
}
