package CVS.orderentry3;

import CVS.contract.PriceEditor;
import CVS.contract.UpdateListener;

import java.util.Objects;

/**
 * Recalculates the pair prices when the spread or a leg price is committed.
 */
class BundleContract implements UpdateListener
{
   final PairPricePanel panel;

   BundleContract( PairPricePanel panel )
   {
      this.panel = Objects.requireNonNull( panel );
   }

   /**
    * The text was corrected on commit; the value action that follows it recalculates.
    */
   @Override
   public void onUpdate( PriceEditor req, String opcode, String payLoad )
   {
   }

   @Override
   public void onUpdate( PriceEditor editor, String price )
   {
      panel.recalculate( editor );
   }
}
