/*
 * Relays profit-engine events to a CancelReplaceDialog: a market price update runs FirstStateTask
 * and a positions-set update runs SecondStateTask, each through SwingUtils.invokeNowOrLater. The
 * engine argument itself is not used.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

/**
 * 订单状态监听器
 */
class OrderStateListener implements CVS.app.orderentry.positions.AccountListener {
    final CancelReplaceDialog panel;

    OrderStateListener(CancelReplaceDialog panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void onMarketPriceUpdated(CVS.orderentry2.ContractProfitEngine engine) {
        CVS.util.SwingUtils.invokeNowOrLater(new FirstStateTask(this));
    }

    @Override
    public void onPositionsSetUpdated(CVS.orderentry2.ContractProfitEngine engine) {
        CVS.util.SwingUtils.invokeNowOrLater(new SecondStateTask(this));
    }
}
