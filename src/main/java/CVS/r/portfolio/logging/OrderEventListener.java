/*
 * Event listener that PortfolioTracker registers with OrderEntryAPI to adjust the entry being
 * recorded. It reacts only while the tracker is pending. A rejection of the tracked order replaces
 * the stored response with an INTERNAL_ERROR BaseOrder. A positions update on the tracked account
 * sets orderChanged.
 */
package CVS.r.portfolio.logging;

import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.BaseOrder;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.events.NoOpParkCareListener;
import CVS.r.api.ErrorCode;
import CVS.order.OrderStatus;

class OrderEventListener extends NoOpParkCareListener {
   final PortfolioTracker tracker;

   OrderEventListener(PortfolioTracker outer) {
      this.tracker = outer;
   }

   @Override
   public void fireOrderUpdated(AccountDescription account, CVSOrder order, boolean rejoin) {
      // The order is matched by comparing its id with the id of the response stored through
      // setOrder. Updates before setOrder is called, and states other than REJECTED, are ignored.
      if (this.tracker.pending && this.tracker.entry.response != null && order.getThisOrderId().equals(this.tracker.entry.response.getOrderId()) && order.getState() == OrderStatus.REJECTED) {
         this.tracker.entry.response = new BaseOrder(order, ErrorCode.INTERNAL_ERROR, order.getOrderType());
      }

   }

   @Override
   public void firePositionsAdded(AccountDescription account, OrderEntry entry, boolean rejoin) {
      try {
         if (this.tracker.pending && this.tracker.entry.account != null) {
            AccountDescription trackedAccount = OrderEntryAPI.getInstance().getAccountForRef(this.tracker.entry.account);
            if (trackedAccount != null) {
               // SnapshotWorker later copies orderChanged into doNotIncrease. loadMarketData
               // clears it, so only position events after that call count.
               if (trackedAccount.equals(account)) {
                  this.tracker.orderChanged = true;
               }

               return;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
