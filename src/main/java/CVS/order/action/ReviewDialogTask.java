package CVS.order.action;

import CVS.CVSApplication;
import CVS.orderentry3.OrderEntryPanel;
import CVS.util.RunnableTask;

/**
 * Local command to show the review dialog for order to be submitted.
 */
class ReviewDialogTask extends RunnableTask {
    final ReviewResult2 result;

    /**
     * @param reviewResult The ReviewResult2 object to be populated with the result from the review dialog.
     */
    ReviewDialogTask(ReviewResult2 reviewResult) {
        result = reviewResult;
    }

    /**
     * Show the review panel.
     */
    @Override
    protected void execute() {
        // The dialog starts from result.reviewedPositions, so the caller must fill that field
        // first. The edited orders are written back to the same field.
        OrderEntryPanel p = new OrderEntryPanel(result.reviewedPositions);
        p.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
        result.confirmed = p.isAccepted();
        result.reviewedPositions = p.getOrders();
    }
}
