package CVS.order.action;

import CVS.CVSApplication;
import CVS.accounts.combo.PreviewMode;
import CVS.collections.ObjectListView;
import CVS.orderentry.OrderEvent;
import CVS.orderentry3.OrderReviewDialog;
import CVS.util.RunnableTask;

/**
 * Reviews the leg orders of a rollover in the order review dialog and, once the review is accepted,
 * submits the orders as they were left in the dialog, without a further preview.
 */
class ActivationContingency extends RunnableTask
{
    final RolloverAction owner;

    final ObjectListView ticketPairs;

    final OrderEvent eventSource;

    ActivationContingency(RolloverAction owner, ObjectListView ticketPairs, OrderEvent eventSource)
    {
        this.owner = owner;
        this.ticketPairs = ticketPairs;
        this.eventSource = eventSource;
    }

    @Override
    protected void execute()
    {
        OrderReviewDialog dlgReview = new OrderReviewDialog(ticketPairs);
        dlgReview.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
        boolean accepted = dlgReview.isAccepted();
        ObjectListView orders = dlgReview.getOrders();
        dlgReview.destroy();

        // A declined review places nothing.
        if (accepted && orders != null && orders.size() > 0)
        {
            owner.submitOrders(PreviewMode.CUSTOM, orders, eventSource);
        }
    }
}
