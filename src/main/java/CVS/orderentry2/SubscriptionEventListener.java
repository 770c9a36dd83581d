package CVS.orderentry2;

import CVS.dom.connection.CVSOrder;
import CVS.trading.orderentry.server.orders.OrderEntry;
import CVS.events.NoOpParkCareListener;

import java.util.Objects;

class SubscriptionEventListener extends NoOpParkCareListener {
    final AccountStatusManager accountStatusManager;

    SubscriptionEventListener(AccountStatusManager accountStatusManager2) {
        Objects.requireNonNull(accountStatusManager2);
        this.accountStatusManager = accountStatusManager2;
    }

    /**
     * Work is queued only for subscribed sessions. CVSOrder updates submit a QuoteTask2;
     * OrderEntry updates below submit a BidAskTask. The delete flag is not read by either
     * overload.
     */
    @Override
    public void onOrderUpdated(AccountDescription session, CVSOrder order, boolean delete) {
        if (this.accountStatusManager.isSubscribed(session)) {
            this.accountStatusManager.updateTask.submit(new QuoteTask2(this.accountStatusManager, session));
        }
    }

    @Override
    public void onOrderUpdated(AccountDescription session, OrderEntry entry, boolean delete) {
        if (this.accountStatusManager.isSubscribed(session)) {
            this.accountStatusManager.updateTask.submit(new BidAskTask(this.accountStatusManager, session));
        }
    }
}
