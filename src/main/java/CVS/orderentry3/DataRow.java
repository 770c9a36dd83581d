package CVS.orderentry3;

import CVS.contract.PriceEditor;
import CVS.contract.UpdateListener;

import java.util.Objects;

/**
 * Rebalances the allocation panel when the spread or one of the month prices changes.
 */
class DataRow implements UpdateListener {
   final AllocationPanel panel;

   DataRow(AllocationPanel panel) {
      Objects.requireNonNull(panel);
      this.panel = panel;
   }

   /**
    * The text was corrected on commit; the value action that follows it rebalances.
    */
   @Override
   public void onUpdate(PriceEditor req, String opcode, String payLoad) {
   }

   /**
    * Each value action of an editor (a commit or a fire) rebalances the rows.
    */
   @Override
   public void onUpdate(PriceEditor editor, String price) {
      panel.onFieldChanged(editor);
   }
}
