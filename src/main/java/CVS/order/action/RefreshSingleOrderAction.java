package CVS.order.action;

import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.orderentry2.OrdersManager;
import CVS.dom.connection.CVSOrder;
import CVS.action.ResultListener;

/**
 * Action that refreshes a single order by disposing it in the orders manager of its book.
 *
 */
class RefreshSingleOrderAction extends OrderAction {

   private CVSOrder order;

   public RefreshSingleOrderAction(CVSOrder order) {
      super("RefreshSingleOrder");
      this.order = order;
   }

   /**
    * Disposing the order in its book's orders manager is what refreshes it. When no book exists
    * for the account's trading mode, nothing happens. The listener is never notified, and the
    * result is always null.
    */
   @Override
   public Object perform(ResultListener resultListener) {
      // get the book for the trading mode of this order's account
      TradingMode mode = this.order.getAccount().getOrder();
      Account book = OrderEntryAPI.getInstance().getBookForMode(mode);
      if (book != null) {
         // dispose this order in the book's orders manager
         OrdersManager ordersManager = book.getOrdersManager();
         ordersManager.disposeOrder(this.order);
      }
      return null;
   }

   @Override
   public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append(getName());
      sb.append("[actionNr= ");
      sb.append(getActionId());
      sb.append("; ");
      sb.append("order= ");
      sb.append(order.describe());
      sb.append("; ");
      sb.append("]");

      return sb.toString();
   }
}
