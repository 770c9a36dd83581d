/*
 * Forwards order updates from the order-entry API to its CancelReplaceDialog, which re-checks its
 * orders; other events keep the base listener's behavior.
 */
package CVS.orderentry;

import CVS.dom.connection.CVSOrder;
import CVS.events.NoOpParkCareListener;
import CVS.orderentry2.AccountDescription;

class OrderUpdateListener extends NoOpParkCareListener {

    final CancelReplaceDialog owner;

    OrderUpdateListener(CancelReplaceDialog owner) {
        if (owner == null)
            throw new NullPointerException();
        this.owner = owner;
    }

    /**
     * Passes each order update on to the owning dialog.
     */
    @Override
    public void fireOrderUpdated(AccountDescription account, CVSOrder order, boolean newOrder) {
        // Updates are dropped while owner.canClose() returns true.
        if (owner.canClose()) {
            return;
        }

        owner.updateOrderStatus(order);
    }

}
