/*
 * Shows the order review dialog on top of the parent. When the user accepts, it replaces the
 * contents of the caller's order list in place with the dialog's orders, so the caller sees the
 * edits through its own list reference.
 */
package CVS.order.action;

import CVS.orderentry3.OrderReviewDialog;
import CVS.collections.ObjectList;
import CVS.util.RunnableTask;

import java.awt.Component;
import java.util.Objects;

class OrderReplaceTask extends RunnableTask {
    final ObjectList orderList;

    final Component parent;

    final CrossActionState result;

    OrderReplaceTask(CancelReplaceOrderAction cancelReplaceOrderAction, ObjectList orderList, Component parent, CrossActionState result) {
        this.orderList = orderList;
        this.parent = parent;
        this.result = result;

        Objects.requireNonNull(cancelReplaceOrderAction);

    }

    @Override
    public void execute() {
        // show the review dialog for the orders
        OrderReviewDialog dialog = new OrderReviewDialog(orderList.getView());
        dialog.showPopupOnTop(parent, true);

        result.approved = dialog.isAccepted();
        // If the user rejects, the list is left untouched.
        if (result.approved) {
            // replace the orders
            orderList.clear();
            orderList.addAll(dialog.getOrders());
        }
        dialog.destroy();
    }
}
