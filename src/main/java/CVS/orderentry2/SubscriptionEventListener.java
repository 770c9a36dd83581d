/*
 * Order-connection listener that turns order updates and position additions or removals on
 * subscribed sessions into AccountUpdateRequests, queued on the manager's update task. Other
 * events keep the no-op behaviour of the base class.
 */
package CVS.orderentry2;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.events.NoOpParkCareListener;

import java.util.Objects;

class SubscriptionEventListener extends NoOpParkCareListener {
    final AccountStatusManager accountStatusManager;

    SubscriptionEventListener(AccountStatusManager accountStatusManager2) {
        Objects.requireNonNull(accountStatusManager2);
        this.accountStatusManager = accountStatusManager2;
    }

    /**
     * Work is queued only for subscribed sessions: order updates and position changes queue a
     * status update of the account.
     */
    @Override
    public void fireOrderUpdated(AccountDescription session, CVSOrder order, boolean paper) {
        if (this.accountStatusManager.isSubscribed(session)) {
            // A fresh request is built for every event; nothing here merges repeated requests for
            // the same session.
            this.accountStatusManager.updateTask.queueStatus(new AccountUpdateRequest(this.accountStatusManager, session));
        }
    }

    @Override
    public void firePositionsAdded(AccountDescription session, OrderEntry entry, boolean paper) {
        if (this.accountStatusManager.isSubscribed(session)) {
            this.accountStatusManager.updateTask.queueStatus(new AccountUpdateRequest(this.accountStatusManager, session));
        }
    }

    @Override
    public void firePositionsRemoved(AccountDescription session, OrderEntry entry, boolean paper) {
        // Removal is handled exactly like addition and queues the same kind of request.
        firePositionsAdded(session, entry, paper);
    }
}
