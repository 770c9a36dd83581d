/*
 * Clears the trade ticket's pending-notification flag and restamps its submit time when the
 * placer's action result has status 2. Any other status leaves both unchanged, so the flag then
 * waits for another path, such as the order placed notification, to clear it.
 */
package CVS.trade.ticket;

import CVS.action.ActionResult;
import CVS.action.ResultListener;

import java.util.Objects;

class OrderResultListener implements ResultListener {
    final TradeTicket tradeTicket;

    OrderResultListener(TradeTicket tradeTicketParam) {
        Objects.requireNonNull(tradeTicketParam);
        tradeTicket = tradeTicketParam;
    }

    @Override
    public void onResult(ActionResult result) {
        if (result.getStatus() == 2) {
            tradeTicket.awaitingOrderNotification = false;
            tradeTicket.lastSubmitTime = System.currentTimeMillis();
        }
    }
}
