/*
 * Shows the similar-orders cancel/replace preview for a whole order group over the parent of the
 * given OrderEvent, with the group number in the title. After the modal dialog closes, it sets the
 * owner's resultStatus to 1 when confirmed and 2 otherwise, mirrors the decision in the shared
 * CrossActionState and fills ordersToReplace only on confirmation.
 */
package CVS.order.action;

import CVS.orderentry.CancelReplaceSimilarOrdersPreview;
import CVS.orderentry.OrderEvent;
import CVS.collections.ObjectListView;
import CVS.util.RunnableTask;

import java.util.Objects;

class GroupCancelReplaceDialogTask extends RunnableTask {
    final ObjectListView orders;

    final OrderEvent account;

    final String groupNumber;

    final CrossActionState result;

    GroupCancelReplaceDialogTask(CancelReplaceOrderAction cancelReplaceOrderAction, ObjectListView orders, OrderEvent account, String groupNumber, CrossActionState result) {
        this.orders = orders;
        this.account = account;
        this.groupNumber = groupNumber;
        this.result = result;

        Objects.requireNonNull(cancelReplaceOrderAction);
        owner = cancelReplaceOrderAction;

    }

    /**
     * Variant of CancelReplaceTask for an entire order group, using
     * CancelReplaceSimilarOrdersPreview.
     */
    @Override
    protected void execute() {
        CancelReplaceSimilarOrdersPreview previewWindow = new CancelReplaceSimilarOrdersPreview(orders);
        String windowTitle = "Cancel / Replace Orders";
        windowTitle += " - Entire Order Group #" + groupNumber;
        previewWindow.showPopupTitled(account.getParent(), windowTitle, true);
        result.approved = previewWindow.isConfirmed();
        owner.resultStatus = (previewWindow.isConfirmed() ? 1 : 2);
        // Unlike GroupCancelReplaceConfirmTask, the replacement list comes from buildSplitOrders
        // of the similar-orders preview.
        if (previewWindow.isConfirmed()) {
            result.ordersToReplace = previewWindow.buildSplitOrders();
        }
        previewWindow.dispose();
    }

    final CancelReplaceOrderAction owner;
}
