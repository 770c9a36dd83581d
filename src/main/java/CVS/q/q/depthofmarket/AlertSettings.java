package CVS.q.q.depthofmarket;

import CVS.contingency.OrderContingency;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.orderentry.OrderEntryListener;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

/**
 * Order entry events of the shown contract for a DepthOfMarketTableModel: any order or
 * contingency change marks the model dirty, and a refresh also picks up the current position.
 */
class AlertSettings implements OrderEntryListener {

    final DepthOfMarketTableModel owner;

    AlertSettings(DepthOfMarketTableModel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void onOrderChanged(AccountDescription account, CVSOrder order, boolean estimated) {
        owner.markDirty();
    }

    @Override
    public void onOrderUpdated(AccountDescription account, OrderEntry entry, boolean user) {
        // a fill may open the contract's position
        owner.updatePosition(owner.getMarket());
        owner.markDirty();
    }

    @Override
    public void onOrderRemoved(AccountDescription account, OrderEntry entry, boolean estimated) {
        owner.markDirty();
    }

    @Override
    public void onRefresh() {
        if (owner.isDisposed()) {
            return;
        }
        owner.updatePosition(owner.getMarket());
        owner.markDirty();
    }

    @Override
    public void onContractUpdated(OrderContingency contingency, boolean estimated) {
        owner.markDirty();
    }

    @Override
    public void onContractRemoved(OrderContingency contingency, boolean estimated) {
        owner.markDirty();
    }

    @Override
    public void onContractChanged(OrderContingency contingency, boolean estimated) {
        owner.markDirty();
    }
}
