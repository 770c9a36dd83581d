package CVS.q.p.orderentry;

import CVS.chart.orderentry.ValueListener;
import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.OptionsModel;
import CVS.r.order.MessageView;

import java.util.Objects;

/**
 * Trade events only recompute profit. Position and market events recheck which position set is
 * selected. Order events are ignored.
 */
class OrderEntryListener implements ValueListener, OptionsModel {
    @Override
    public void onTradeExecuted(MessageView mtf, NetPosition position) {
        model.updateProfit();
    }

    @Override
    public void onTradeCancelled(MessageView mtf, NetPosition position) {
        model.updateProfit();
    }

    OrderEntryListener(OrderEntryDataModel oedm) {
        Objects.requireNonNull(oedm);
        model = oedm;
    }

    @Override
    public void onOrderEvent(AccountDescription userInfo) {
        // no action required
    }

    @Override
    public void onPositionUpdated(NetPosition position) {
        model.updatePosition();
    }

    @Override
    public void onMarketEvent(ObjectListView orderList) {
        model.updatePosition();
    }

    final OrderEntryDataModel model;
}
