/*
 * Forwards order updates, position additions and removals, and contingency additions, removals and
 * updates from the account to the panel by marking its refresh task pending. The event arguments
 * and flags are ignored. A burst of events therefore collapses into at most one
 * refreshContingencies call on the next timer run of RefreshTask. Only these six callbacks are
 * overridden.
 */
package CVS.orderentry2;

import CVS.contingency.OrderContingency;
import CVS.events.NoOpParkCareListener;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;

class ContingencyOrderListener extends NoOpParkCareListener {
    final ContingencyPanel owner;

    ContingencyOrderListener(ContingencyPanel contingencyPanel) {
        this.owner = contingencyPanel;
    }

    @Override // CVS.events.NoOpParkCareListener
    public void fireOrderUpdated(AccountDescription accountDescription, CVSOrder order, boolean z) {
        // Runs on whichever thread fires the event; markPending is synchronized and only sets the
        // flag, so no table work happens here.
        this.owner.refreshTask.markPending();
    }

    @Override // CVS.events.NoOpParkCareListener
    public void firePositionsAdded(AccountDescription accountDescription, OrderEntry orderEntry, boolean z) {
        this.owner.refreshTask.markPending();
    }

    @Override // CVS.events.NoOpParkCareListener
    public void firePositionsRemoved(AccountDescription accountDescription, OrderEntry orderEntry, boolean z) {
        this.owner.refreshTask.markPending();
    }

    @Override // CVS.events.NoOpParkCareListener
    public void fireContingencyAdded(OrderContingency orderContingency, boolean z) {
        this.owner.refreshTask.markPending();
    }

    @Override // CVS.events.NoOpParkCareListener
    public void fireContingencyRemoved(OrderContingency orderContingency, boolean z) {
        this.owner.refreshTask.markPending();
    }

    @Override // CVS.events.NoOpParkCareListener
    public void fireContingencyUpdated(OrderContingency orderContingency, boolean z) {
        this.owner.refreshTask.markPending();
    }
}
