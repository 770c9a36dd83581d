/*
 * Turns an existing order back into a new ticket and submits it as an action created for
 * PreviewMode.PREVIEW. perform returns early, without notifying the listener, when the frame
 * manager forbids placing orders. Otherwise resubmit builds and submits the action, and the
 * listener gets state 1 on success or 2 on failure, both with quality 1.0.
 */
package CVS.order.action;

import CVS.accounts.combo.PreviewMode;
import CVS.r.order.MultiLegOrder;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderFactory;
import CVS.orderentry.watermark.FrameManager;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.util.ErrorReporter;
import CVS.action.Action2;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

/**
 * Action that builds a new order ticket from a given order and places it in preview mode.
 *
 */
public class ResubmitOrderAction extends OrderAction {

    private CVSOrder order;
    private OrderEvent eventSource;

    public ResubmitOrderAction(CVSOrder order, OrderEvent eventSource) {
        super("ResubmitOrder");
        this.order = order;
        this.eventSource = eventSource;
    }

    @Override
    public Object perform(ResultListener resultListener) {
        if (!FrameManager.getInstance().canPlaceOrders()) {
            return null;
        }
        boolean success = resubmit();
        if (resultListener != null) {
            resultListener.onResult(new ActionResult(this,
                    success ? 1 : 2, 1.0f, null));
        }
        return null;
    }

    /**
     * @return true if successful
     */
    private boolean resubmit() {
        try {
            // The account description is found from the description of the order's account; a miss
            // ends the resubmit with false.
            final AccountDescription ad = OrderEntryUtilities.findOrderById(this.order
                    .getAccount().getDescription());
            if (ad == null) {
                return false;
            }
            // Builds the ticket from the order's current state; a null ticket ends with false.
            final MultiLegOrder ticket = OrderFactory.buildFromState(this.order, Double.NaN, null,
                    (byte) 5);
            if (ticket == null) {
                return false;
            }
            // Any exchange on the rebuilt ticket is cleared before the preview action is created.
            if (ticket.getExchange() != null) {
                ticket.setExchange(null);
            }
            final Action2 action = OrderActionFactory.createAction(PreviewMode.PREVIEW, ad, ticket,
                    null, this.eventSource);
            // Submission goes through the order entry session with no listener, so true means only
            // that the action was handed over, not that an order was placed.
            OrderEntryAPI.getInstance().getSession().submit(action, null);
            return true;
        } catch (final Throwable ex) {
            ErrorReporter.report(ex, ResubmitOrderAction.class, "resubmit order");
        }
        return false;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(this.getName());
        sb.append("[actionNr = ");
        sb.append(this.getActionId());
        sb.append("; ");
        sb.append("order : ");
        sb.append(this.order.describe());
        sb.append("; ");
        sb.append("eventSource = ");
        sb.append(this.eventSource);
        sb.append("; ");
        sb.append("]");

        return sb.toString();
    }
}
