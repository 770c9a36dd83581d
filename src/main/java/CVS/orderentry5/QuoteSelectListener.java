/*
 * Applies an action result to the order entry panel and then ends the submit whatever the status.
 * Status 1 resets the panel and stores the model's text as the pending ticket id; otherwise the
 * awaiting-notification flag is cleared.
 */
package CVS.orderentry5;

import CVS.orderentry.OrderTicket;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

import java.util.Objects;

class QuoteSelectListener implements ResultListener {

    final OrderEntryPanel owner;

    QuoteSelectListener(OrderEntryPanel owner) {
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
        owner.endSubmit();
    }
}
