/*
 * Holds the values that the cancel/replace dialog tasks pass back to their caller; the fields are
 * volatile because the tasks write them on the thread that runs them.
 */
package CVS.order.action;

import CVS.collections.ObjectListView;
import CVS.r.order.MultiLegOrder;

import java.util.Objects;

class CrossActionState {
    volatile MultiLegOrder order = null;
    volatile ObjectListView orders = null;
    volatile boolean approved;
    volatile ObjectListView ordersToReplace;

    CrossActionState(CancelReplaceOrderAction cancelReplaceOrderAction) {
        Objects.requireNonNull(cancelReplaceOrderAction);
    }

    public boolean hasOrder() {
        return order != null;
    }
}
