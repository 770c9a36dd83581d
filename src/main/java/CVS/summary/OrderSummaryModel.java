/*
 * Summary model for a live session. It owns one OrderSummary and forwards session and trading-id
 * changes to it until release, after which these calls do nothing.
 */
package CVS.summary;

import CVS.algo.SessionContext;

import qst.trading.bridge.ITradingId;

public class OrderSummaryModel extends SummaryModel {
   /**
    * This initializer runs after SummaryModel's own fields exist, so the updater's constructor can
    * already add its rows.
    */
   private OrderSummary orderSummary = new OrderSummary(this);

   @Override
   public void release() {
      if ( !this.isReleased2() ) {
         this.orderSummary.release();
         this.orderSummary = null;
         super.release();
      }

   }

   public void setOrder( SessionContext instance ) {
      if (this.orderSummary != null) {
         this.orderSummary.setOrder(instance);
      }

   }

   public void onTradingId( ITradingId tradingId ) {
      if (this.orderSummary != null) {
         this.orderSummary.onTradingId(tradingId);
      }

   }
}
