/*
 * A task that shows an OffsetReversePreview of the given positions under the given title, then
 * writes whether the user confirmed and which orders were selected into the shared ReviewResult,
 * which ReverseAction reads once SwingUtils.invokeAndWait returns.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.collections.ObjectListView;
import CVS.orderentry3.OffsetReversePreview;
import CVS.util.RunnableTask;

/**
 * Show this dialog to approve/disapprove the orders, before sending them out to the server.
 *
 */
class ReviewPositionsTask extends RunnableTask
{
    final ObjectListView positions;
    final String title;
    final ReviewResult result;

    ReviewPositionsTask(ReverseAction reverseAction, ObjectListView positions, String title,
            ReviewResult result) {
        this.positions = positions;
        this.title = title;
        this.result = result;
    }

    @Override
    protected void execute() {
        OffsetReversePreview preview = new OffsetReversePreview(positions, true);
        preview.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), title, true);
        result.accepted = preview.isConfirmed();
        result.positions = preview.getSelectedOrders();
    }
}
