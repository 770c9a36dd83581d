/*
 * Drives the panel's price load: prepare disables both first leg fields, doWork fills them from
 * the market quote, and complete re-enables them and recomputes the linked prices.
 */
package CVS.orderentry3;

import CVS.util.LargeOperation;

import java.util.Objects;

class PairPanelListener
    extends LargeOperation
{
   final PairPricePanel owner;

   PairPanelListener( PairPricePanel owner )
   {
      Objects.requireNonNull( owner );
      this.owner = owner;
   }

   @Override
   public void prepare()
   {
      owner.lockFirstRows();
   }

   @Override
   public void doWork()
   {
      owner.loadMarketPrices();
   }

   @Override
   public void complete()
   {
      owner.enableFirstRow();
   }
}
