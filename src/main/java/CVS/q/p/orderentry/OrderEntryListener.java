package CVS.q.p.orderentry;

import CVS.chart.orderentry.ValueListener;
import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.ConnectionDataListener;
import CVS.r.order.MessageView;

import java.util.Objects;

/**
 * Positions added or removed only recompute profit. Position and list events recheck which position set is
 * selected. Order events are ignored.
 */
class OrderEntryListener implements ValueListener, ConnectionDataListener {
    @Override
    public void onAdded(MessageView mtf, NetPosition position) {
        model.updateProfit();
    }

    @Override
    public void onRemoved(MessageView mtf, NetPosition position) {
        model.updateProfit();
    }

    OrderEntryListener(OrderEntryDataModel oedm) {
        Objects.requireNonNull(oedm);
        model = oedm;
    }

    @Override
    public void onAccountChanged(AccountDescription userInfo) {
        // no action required
    }

    @Override
    public void onPositionChanged(NetPosition position) {
        model.updatePosition();
    }

    @Override
    public void onListChanged(ObjectListView orderList) {
        model.updatePosition();
    }

    final OrderEntryDataModel model;
}
