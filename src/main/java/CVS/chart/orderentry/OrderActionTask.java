/*
 * Runs one side-pad order request as a WorkerThread, using the byte code chosen by a button to
 * pick which call is made on the owner's orderService. Codes 5 and 6 place market orders, 7 and 8
 * place limit orders, 3 offsets the position, 4 reverses it, and 0, 1 and 2 cancel orders; any
 * other code does nothing. Each call gets a new OrderEvent tagged with the current account and a
 * text naming the pad action.
 */
package CVS.chart.orderentry;

import CVS.r.order.MessageView;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEvent;
import CVS.util.WorkerThread;

import java.util.Objects;

class OrderActionTask extends WorkerThread {
   final byte actionCode;
   final SideTradePad owner;

   OrderActionTask(SideTradePad owner, String name, byte actionCode) {
      super(name);
      Objects.requireNonNull(owner);

      this.actionCode = actionCode;
      this.owner = owner;
   }

   @Override
   public void doWork() {
      // The account is read when the task runs, not when the button was pressed.
      MessageView account = OrderEntryController.getInstance().getCurrentAccount();
      // Market, limit and cancel calls also get the raw code (5 or 6, 7 or 8, 0 to 2), since one
      // call serves several buttons.
      if ((actionCode != 5) && (actionCode != 6)) {
         if ((actionCode == 8) || (actionCode == 7)) {
            //user request to place a limit order
            owner.orderService.placeLimitOrder(actionCode,
                                               new OrderEvent(account, "Charts -> Side Trade Pad -> place limit order",
                                                              "user action", "Charts"));
         } else if (actionCode == 3) {
            //user request to offset the existing position
            owner.orderService.placeOrder(
                  new OrderEvent(account, "Charts -> Side Trade Pad -> offset ", "use action", "Charts"));
         } else if (actionCode == 4) {
            // Reverse goes through placeOrderNow while offset uses placeOrder, and neither passes
            // the code.
            owner.orderService.placeOrderNow(
                  new OrderEvent(account, "Charts -> Side Trade Pad -> reverse ", "user action", "Charts"));
         } else if ((actionCode == 1) || (actionCode == 0) || (actionCode == 2)) {
            //user request to cancel orders
            owner.orderService.cancelOrders(actionCode,
                                            new OrderEvent(account, "Charts -> Side Trade Pad -> cancel orders ",
                                                           "user action", "Charts"));
         }
      } else {
         //user request to place a market order
         owner.orderService.placeMarketOrder(actionCode,
                                             new OrderEvent(account, "Charts -> Side Trade Pad -> place order at MKT ",
                                                            "user action", "Charts"));
      }
   }
}
