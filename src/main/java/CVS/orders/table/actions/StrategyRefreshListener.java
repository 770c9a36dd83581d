/*
 * Filter-apply listener that answers a filter reset by making the owning table model rebuild its
 * rows from the strategy service.
 */
package CVS.orders.table.actions;

import CVS.G.filter.manager.FilterApplyListener;

import java.util.Objects;

class StrategyRefreshListener implements FilterApplyListener {
    final StrategyTableModel owner;

    StrategyRefreshListener(StrategyTableModel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onReset() {
        this.owner.reload();
    }
}
