/*
 * Shows the same-price cancel/replace preview for a whole order group over the parent of the given
 * OrderEvent, with the group number in the title. After the modal dialog closes, it sets the
 * owner's resultStatus to 1 when confirmed and 2 otherwise and copies the decision into the shared
 * CrossActionState. ordersToReplace is filled from the preview only on confirmation and keeps its
 * earlier value otherwise.
 */
package CVS.order.action;

import CVS.orderentry.OrderEvent;
import CVS.orderentry3.CxlrOrdersAtSamePricePreview;
import CVS.collections.ObjectListView;
import CVS.util.RunnableTask;

import java.util.Objects;

class GroupCancelReplaceConfirmTask extends RunnableTask {
    final ObjectListView orders;

    final OrderEvent account;

    final String groupNumber;

    final CrossActionState result;

    GroupCancelReplaceConfirmTask(CancelReplaceOrderAction cancelReplaceOrderAction, ObjectListView orders, OrderEvent account, String groupNumber, CrossActionState result) {
        this.orders = orders;
        this.account = account;
        this.groupNumber = groupNumber;
        this.result = result;

        Objects.requireNonNull(cancelReplaceOrderAction);
        owner = cancelReplaceOrderAction;

    }

    /**
     * Variant of CancelReplaceTask for an entire order group.
     */
    @Override
    protected void execute() {
        CxlrOrdersAtSamePricePreview previewWindow = new CxlrOrdersAtSamePricePreview(orders);
        String windowTitle = "Cancel / Replace Orders";
        windowTitle += " - Entire Order Group #" + groupNumber;
        previewWindow.showPopupTitled(account.getParent(), windowTitle, true);
        result.approved = previewWindow.isConfirmed();
        owner.resultStatus = (previewWindow.isConfirmed() ? 1 : 2);
        if (previewWindow.isConfirmed()) {
            result.ordersToReplace = previewWindow.buildUpdatedOrders();
        }
        previewWindow.dispose();
    }

    final CancelReplaceOrderAction owner;
}
