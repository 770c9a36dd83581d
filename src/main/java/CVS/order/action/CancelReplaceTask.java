package CVS.order.action;

import CVS.orderentry3.CxlrOrdersAtSamePricePreview;
import CVS.collections.ObjectListView;
import CVS.util.RunnableTask;

import java.awt.Component;
import java.util.Objects;

class CancelReplaceTask extends RunnableTask {
    final ObjectListView orders;

    final Component parentComponent;

    final CrossActionState result;


    CancelReplaceTask(CancelReplaceOrderAction cancelReplaceOrderAction, ObjectListView orders, Component parentComponent, CrossActionState result) {
        this.orders = orders;
        this.parentComponent = parentComponent;
        this.result = result;

        Objects.requireNonNull(cancelReplaceOrderAction);
        owner = cancelReplaceOrderAction;

    }

    /**
     * A task that brings the cxlr dialog for modifying the target order plus
     * the other orders at the same price. Once the user confirms, the task stores
     * the list of new orders.
     */
    @Override
    protected void execute() {
        CxlrOrdersAtSamePricePreview previewWindow = new CxlrOrdersAtSamePricePreview(orders);
        previewWindow.showPopupTitled(parentComponent, "Cancel / Replace Orders", true);
        result.approved = previewWindow.isConfirmed();
        // resultStatus is 1 when the user confirmed and 2 otherwise, matching the other tasks that
        // write it.
        owner.resultStatus = (previewWindow.isConfirmed() ? 1 : 2);
        if (previewWindow.isConfirmed()) {
            // Replacement orders are built only on confirm. On cancel, ordersToReplace keeps
            // whatever value it had before.
            result.ordersToReplace = previewWindow.buildUpdatedOrders();
        }

        // All results are read from the window before it is cleaned up.
        previewWindow.dispose();
    }

    final CancelReplaceOrderAction owner;
}
