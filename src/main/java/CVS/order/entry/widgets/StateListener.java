/*
 * Relays profit-engine events to a PreviewEQTContent. Market price updates run StateOpenTask and
 * positions-set updates run StateCloseTask, each through SwingUtils.invokeNowOrLater; the engine
 * argument goes unused.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

/**
 * 状态监听器
 */
class StateListener implements CVS.app.orderentry.positions.AccountListener {
    final PreviewEQTContent context;

    StateListener(PreviewEQTContent context) {
        this.context = Objects.requireNonNull(context);
    }

    @Override
    public void onMarketPriceUpdated(CVS.orderentry2.ContractProfitEngine engine) {
        CVS.util.SwingUtils.invokeNowOrLater(new StateOpenTask(this));
    }

    @Override
    public void onPositionsSetUpdated(CVS.orderentry2.ContractProfitEngine engine) {
        CVS.util.SwingUtils.invokeNowOrLater(new StateCloseTask(this));
    }
}
