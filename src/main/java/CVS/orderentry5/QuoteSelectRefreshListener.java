/*
 * On status 1 resets the order entry panel, then records the order model's text as the pending
 * ticket id, or null when there is no model; other statuses only clear the awaiting-notification
 * flag.
 */
package CVS.orderentry5;

import CVS.orderentry.OrderTicket;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

import java.util.Objects;

class QuoteSelectRefreshListener implements ResultListener {

    final OrderEntryPanel owner;

    QuoteSelectRefreshListener(OrderEntryPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onResult(ActionResult result) {
        if (result.getStatus() == 1) {
            owner.reset();
            OrderTicket model = owner.orderModel;
            owner.pendingTicketId = (model != null ? model.getText() : null);
        } else {
            owner.awaitingOrderNotification = false;
        }
    }
}
