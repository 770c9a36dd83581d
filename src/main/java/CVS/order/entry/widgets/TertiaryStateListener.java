/*
 * Relays profit-engine events to a CancelReplaceDialog2. Market price updates run
 * TertiaryStateOpenTask and positions-set updates run TertiaryStateCloseTask, both through
 * SwingUtils.invokeNowOrLater; the engine argument is not read.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

/**
 * 第三状态监听器
 */
class TertiaryStateListener implements CVS.app.orderentry.positions.AccountListener {
    final CancelReplaceDialog2 owner;

    TertiaryStateListener(CancelReplaceDialog2 owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onMarketPriceUpdated(CVS.orderentry2.ContractProfitEngine engine) {
        CVS.util.SwingUtils.invokeNowOrLater(new TertiaryStateOpenTask(this));
    }

    @Override
    public void onPositionsSetUpdated(CVS.orderentry2.ContractProfitEngine engine) {
        CVS.util.SwingUtils.invokeNowOrLater(new TertiaryStateCloseTask(this));
    }
}
