package CVS.orderentry2;

import CVS.contingency.OrderContingency;
import CVS.events.NoOpParkCareListener;
import CVS.dom.connection.CVSOrder;
import CVS.trading.orders.orderentry2.model.OrderEntry;

/**
 * Each order, position and contingency event only marks the refresh task pending. The list is then
 * updated on the next 2000 ms tick, so a burst of events costs a single refresh.
 */
class ContingencyOrderListener extends NoOpParkCareListener {
    final ContingencyPanel owner;

    ContingencyOrderListener(ContingencyPanel contingencyPanel) {
        this.owner = contingencyPanel;
    }

    @Override // CVS.trading.orders.events.NoOpParkCareListener
    public void onOrderUpdated(AccountDescription accountDescription, CVSOrder order, boolean z) {
        this.owner.refreshTask.markPending();
    }

    @Override // CVS.trading.orders.events.NoOpParkCareListener
    public void onPositionsAdded(AccountDescription accountDescription, OrderEntry orderEntry, boolean z) {
        this.owner.refreshTask.markPending();
    }

    @Override // CVS.trading.orders.events.NoOpParkCareListener
    public void onPositionsRemoved(AccountDescription accountDescription, OrderEntry orderEntry, boolean z) {
        this.owner.refreshTask.markPending();
    }

    @Override // CVS.trading.orders.events.NoOpParkCareListener
    public void onContingencyAdded(OrderContingency orderContingency, boolean z) {
        this.owner.refreshTask.markPending();
    }

    @Override // CVS.trading.orders.events.NoOpParkCareListener
    public void onContingencyRemoved(OrderContingency orderContingency, boolean z) {
        this.owner.refreshTask.markPending();
    }

    @Override // CVS.trading.orders.events.NoOpParkCareListener
    public void onContingencyUpdated(OrderContingency orderContingency, boolean z) {
        this.owner.refreshTask.markPending();
    }
}
