/*
 * Relays profit-engine events to a PreviewStocksContent. A market price update runs
 * SecondaryStateOpenTask and a positions-set update runs SecondaryStateCloseTask, both through
 * SwingUtils.invokeNowOrLater; the engine argument is ignored.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

/**
 * 次状态监听器
 */
class SecondaryStateListener implements CVS.app.orderentry.positions.AccountListener {
    final PreviewStocksContent context;

    SecondaryStateListener(PreviewStocksContent context) {
        this.context = Objects.requireNonNull(context);
    }

    @Override
    public void onMarketPriceUpdated(CVS.orderentry2.ContractProfitEngine engine) {
        CVS.util.SwingUtils.invokeNowOrLater(new SecondaryStateOpenTask(this));
    }

    @Override
    public void onPositionsSetUpdated(CVS.orderentry2.ContractProfitEngine engine) {
        CVS.util.SwingUtils.invokeNowOrLater(new SecondaryStateCloseTask(this));
    }
}
