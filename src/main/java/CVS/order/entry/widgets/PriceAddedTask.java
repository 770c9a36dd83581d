/*
 * Run by PriceChangeListener when a profit/loss engine is added or updated. It calls
 * onMarketPriceUpdated on that listener's owning panel.
 */
package CVS.order.entry.widgets;

import CVS.util.RunnableTask;

import java.util.Objects;

class PriceAddedTask extends RunnableTask {

   final PriceChangeListener listener;

   PriceAddedTask(PriceChangeListener listener) {
      this.listener = listener;
      Objects.requireNonNull(this.listener);
   }

   @Override
   public void execute() {
      listener.owner.onMarketPriceUpdated();
   }
}
