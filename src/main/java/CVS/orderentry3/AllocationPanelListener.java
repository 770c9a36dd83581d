/*
 * Adapts an AllocationPanel to the LargeOperation hooks. prepare disables the first leg's field,
 * doWork loads that leg from a quote, and complete re-enables it and rebalances the back leg.
 */
package CVS.orderentry3;

import CVS.util.LargeOperation;

import java.util.Objects;

class AllocationPanelListener
   extends LargeOperation
{
   final AllocationPanel panel;

   AllocationPanelListener(AllocationPanel panel) {
      super();
      Objects.requireNonNull(panel);
      this.panel = panel;
   }

   @Override
   public void prepare() {
      panel.disableRow();
   }

   @Override
   public void doWork() {
      panel.updateFromQuote();
   }

   @Override
   public void complete() {
      panel.enableAndRebalance();
   }
}
