/*
 * Worker thread that runs one trading pad button action by mapping its type code to a call on the
 * pad's orderRouter. Each call gets an OrderEvent carrying the current account view and a text
 * naming the pad and the action. Codes 0 to 2 share cancelOrders, 5 and 6 share placeMarketOrder,
 * and 7 and 8 share placeLimitOrder, each passing the code along; codes 3 and 4 pass no code.
 */
package CVS.chart.orderentry;

import CVS.r.order.MessageView;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEvent;
import CVS.util.WorkerThread;

import java.util.Objects;

class OrderActionThread extends WorkerThread {

   final byte actionType;

   final FloatingTradePad pad;

   OrderActionThread(FloatingTradePad pad, String name, byte actionType) {
      super(name);
      this.actionType = actionType;
      this.pad = Objects.requireNonNull(pad);
   }

   @Override public void doWork() {
      MessageView view = OrderEntryController.getInstance().getCurrentAccount();
      // Codes outside 0 to 8 match no case and do nothing.
      switch (actionType) {
         case 0:
         case 1:
         case 2:
            pad.orderRouter
               .cancelOrders(actionType,
                  new OrderEvent(view, null, "Charts -> Floating Trade Pad -> cancel orders ", "user action", "Charts"));
            break;
         case 3:

            pad.orderRouter
               .placeOrder(
                  new OrderEvent(view, null, "Charts -> Floating Trade Pad -> offset ", "user action", "Charts"));
            break;
         case 4:

            pad.orderRouter
               .placeOrderNow(
                  new OrderEvent(view, null, "Charts -> Floating Trade Pad -> reverse ", "user action", "Charts"));
            break;

         case 5:
         case 6:

            pad.orderRouter
               .placeMarketOrder(actionType, new OrderEvent(view, null,
                  "Charts -> Floating Trade Pad -> place order at MKT ", "user action", "Charts"));
            break;
         case 7:
         case 8:
            pad.orderRouter
               .placeLimitOrder(actionType, new OrderEvent(view, null,
                  "Charts -> Floating Trade Pad -> place limit order", "user action", "Charts"));
            break;
      }
   }
}
