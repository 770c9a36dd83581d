/*
 * Ends the trade ticket's wait for an order notification once the order entry API reports placed
 * orders. The listener acts only while the ticket's awaitingOrderNotification flag is set. It then
 * clears the flag and restamps lastSubmitTime, which restarts the ticket's two-second
 * repeat-submit window from the moment of notification. The outcome is the same whether or not any
 * placed order was successful, including for an empty list.
 */
package CVS.trade.ticket;

import CVS.collections.ObjectListView;
import CVS.events.NoOpParkCareListener;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.util.ErrorReporter;

import java.util.Objects;

class OrderPlacedListener extends NoOpParkCareListener {
    final TradeTicket tradeTicket;

    OrderPlacedListener(TradeTicket tradeTicketParam) {
        super();
        Objects.requireNonNull(tradeTicketParam);
        tradeTicket = tradeTicketParam;
    }

    @Override
    public void fireOrdersHaveBeenPlaced(ObjectListView placedOrders, boolean insertOnly) {
        try {
            // Notifications that arrive while no submit is pending leave the submit time
            // untouched.
            if (!tradeTicket.awaitingOrderNotification)
                return;

            // check if an order has been really placed
            for (OrderPlacedInfo placedOrderInfo : (Iterable<OrderPlacedInfo>) placedOrders) {
                if (!placedOrderInfo.isSuccessful())
                    continue;
                tradeTicket.lastSubmitTime = System.currentTimeMillis();
                tradeTicket.awaitingOrderNotification = false;
                return;
            }

            tradeTicket.lastSubmitTime = System.currentTimeMillis();
            tradeTicket.awaitingOrderNotification = false;

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "orderHasBeenPlaced");
        }
    }
}
