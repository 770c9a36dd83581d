package CVS.order.action;

import CVS.CVSApplication;
import CVS.orderentry3.OrderEntryPanel;
import CVS.util.RunnableTask;

/**
 * Show this dialog to approve/disapprove the orders, before sending them out to the server.
 *
 */
class OrderReviewTask extends RunnableTask
{
    final ReviewResult result;

    OrderReviewTask(ReverseAction reverseAction, ReviewResult result) {
        this.result = result;
    }

    /**
     * The panel starts from result.positions and writes both the accepted flag and its possibly
     * edited orders back into the same result.
     */
    @Override
    protected void execute() {
        OrderEntryPanel panel = new OrderEntryPanel(this.result.positions);
        panel.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
        this.result.accepted = panel.isAccepted();
        this.result.positions = panel.getOrders();
    }
}
