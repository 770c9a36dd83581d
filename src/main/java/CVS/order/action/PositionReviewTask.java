package CVS.order.action;

import CVS.CVSApplication;
import CVS.collections.ObjectListView;
import CVS.orderentry3.OffsetReversePreview;
import CVS.util.RunnableTask;

/**
 * Class to show a dialog for the user to review positions to be offset/reversed.
 */
class PositionReviewTask extends RunnableTask {

    final String sourceName;

    final ObjectListView positions;

    final ReviewResult2 result;

    /**
     * @param positions The positions to be reviewed.
     * @param sourceName  The "flatten" text on the action
     * @param reviewResult Review result to be passed out to caller.
     */
    PositionReviewTask(ObjectListView positions,
                              String sourceName,
                              ReviewResult2 reviewResult) {
        this.positions = positions;
        this.sourceName = sourceName;
        result = reviewResult;
    }

    /**
     * Show the dialog and get the positions to offset.
     */
    @Override
    protected void execute() {

        // The dialog receives the full list of positions to be offset.
        OffsetReversePreview message = new OffsetReversePreview(positions, false);

        message.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), sourceName, true);

        // These fields are read by the caller after invokeAndWait returns. The selected orders may
        // be a subset of the positions shown.
        result.confirmed = message.isConfirmed();

        result.reviewedPositions = message.getSelectedOrders();

        message.dispose();
    }
}
