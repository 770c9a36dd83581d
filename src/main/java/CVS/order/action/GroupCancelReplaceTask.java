/*
 * Shows the cancel/replace dialog for a list of orders over the parent of the given OrderEvent,
 * adding the group number to the title when the whole group is involved. The user's decision goes
 * to the owner's resultStatus, 1 when confirmed and 2 otherwise, and to the shared
 * CrossActionState together with the orders selected in the dialog.
 */
package CVS.order.action;

import CVS.orderentry.OrderEvent;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.orderentry3.CancelReplaceDialog;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.RunnableTask;

import java.util.Objects;

class GroupCancelReplaceTask extends RunnableTask {
    final ObjectListView orders;

    final boolean entireGroup;

    final ObjectList groupOrders;

    final OrderEvent account;

    final CrossActionState result;

    /**
     * The groupNumber parameter is an ObjectList of the group's orders and is kept as groupOrders.
     */
    GroupCancelReplaceTask(CancelReplaceOrderAction cancelReplaceOrderAction, ObjectListView orders, boolean entireGroup, ObjectList groupNumber, OrderEvent account, CrossActionState result) {
        this.orders = orders;
        this.entireGroup = entireGroup;
        this.groupOrders = groupNumber;
        this.account = account;
        this.result = result;

        Objects.requireNonNull(cancelReplaceOrderAction);
        owner = cancelReplaceOrderAction;

    }

    /**
     * Shows the cancel / replace dialog and stores the user's decision
     * and the selected orders.
     */
    @Override
    public void execute() {
        CancelReplaceDialog previewWindow = new CancelReplaceDialog(orders);
        String title = "Cancel / Replace Orders";
        if (entireGroup) {
            // Read only when entireGroup is set; the title uses the ORDER_GROUP tag of the list's
            // first order, so the list must then have a first element.
            CVSOrder firstOrder = (CVSOrder) groupOrders.first();
            title += (" - Entire Order Group #" + firstOrder.getTag(OrderLinkType.ORDER_GROUP));
        }
        previewWindow.showPopupTitled(account.getParent(), title, true);
        owner.resultStatus = previewWindow.isConfirmed() ? 1 : 2;
        result.approved = previewWindow.isConfirmed();
        // Unlike the preview tasks, this stores the selected orders whether or not the dialog was
        // confirmed.
        result.orders = previewWindow.getSelectedOrders();
        previewWindow.dispose();
    }

    final CancelReplaceOrderAction owner;
}
