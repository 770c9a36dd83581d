package CVS.order.entry.widgets;

import CVS.app.orderentry.positions.AccountListener;
import CVS.orderentry2.ContractProfitEngine;
import CVS.util.ThreadSupport;

import java.util.Objects;

class PriceChangeListener implements AccountListener {

   final OrderPreviewPanel owner;

   PriceChangeListener(OrderPreviewPanel owner) {
      this.owner = owner;
      Objects.requireNonNull(this.owner);
   }

   /**
    * Get notified when a profit/loss engine is added/updated.
    *
    * @param engine The profit/loss engine that was added/updated.
    */
   @Override
   public void onMarketPriceUpdated(ContractProfitEngine engine) {
      // The engine argument is not used. An added engine refreshes the market price, and a removed
      // one refreshes positions.
      ThreadSupport.invokeNowOrLater(new PriceAddedTask(this));
   }

   /**
    * Get notified when a profit/loss engine was removed.
    *
    * @param engine The profit/loss engine that was removed.
    */
   @Override
   public void onPositionsSetUpdated(ContractProfitEngine engine) {
      ThreadSupport.invokeNowOrLater(new PriceRemovedTask(this));
   }
}
