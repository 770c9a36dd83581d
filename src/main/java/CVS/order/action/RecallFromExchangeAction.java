/*
 * Lets the user choose orders through OrderUtils.chooseAccountOrders and then calls submitOrder
 * for each chosen order. The OrdersManager used is the paper or live one, picked by the mode that
 * the order's account reports. It reports code 1 after the loop, or code 2 with progress 0.0 when
 * the choice comes back null or empty.
 */
package CVS.order.action;

import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.orderentry2.OrdersManager;
import CVS.dom.connection.CVSOrder;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

class RecallFromExchangeAction extends OrderAction {
   private ObjectListView positions;

   public RecallFromExchangeAction(ObjectListView positions) {
      super("RecallFromExchange");
      this.positions = positions;
   }

   @Override
   public Object perform(ResultListener resultListener) {
      ObjectListView accountPositions = OrderUtils.chooseAccountOrders(this.positions, Messages.getMessage("OrderEntry", "Recall From Exchange"), "Choose orders to recall from exchange");
      if (accountPositions != null && accountPositions.size() != 0) {
         // Both books are looked up once before the loop. If a book is missing, its orders are
         // skipped without notice and code 1 is still reported.
         Account paper = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);
         OrdersManager paperOM = null;
         if (paper != null) {
            paperOM = paper.getOrdersManager();
         }

         Account real = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
         OrdersManager realOM = null;
         if (real != null) {
            realOM = real.getOrdersManager();
         }

         for(int i = 0; i < accountPositions.size(); ++i) {
            CVSOrder position = (CVSOrder)accountPositions.get(i);
            // Every mode other than PAPER goes to the live OrdersManager.
            if (position.getAccount().getOrder() == TradingMode.PAPER) {
               if (paperOM != null) {
                  paperOM.submitOrder(position);
               }
            } else if (realOM != null) {
               realOM.submitOrder(position);
            }
         }

         if (resultListener != null) {
            resultListener.onResult(new ActionResult(this, 1, 1.0F, null));
         }

         return null;
      } else {
         if (resultListener != null) {
            resultListener.onResult(new ActionResult(this, 2, 0.0F, null));
         }
         return null;
      }
   }

   @Override
   public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append(this.getName());
      sb.append("[actionNr= ");
      sb.append(this.getActionId());
      sb.append("; ");
      sb.append("orders= ");
      sb.append(this.positions);
      sb.append("; ");
      sb.append("]");
      return sb.toString();
   }
}
