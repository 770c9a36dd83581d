package CVS.order.entry.widgets;

import java.util.Objects;

/**
 * 第三状态监听器
 */
class TertiaryStateListener implements CVS.orderentry2.AccountListener {
    final CancelReplaceDialog2 owner;

    TertiaryStateListener(CancelReplaceDialog2 owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    /**
     * Each event queues a new task: price changes run TertiaryStateOpenTask, position changes run
     * TertiaryStateCloseTask.
     */
    @Override
    public void onMarketPriceChanged(CVS.orderentry2.ContractProfitEngine engine) {
        CVS.util.SwingUtils.invokeNowOrLater(new TertiaryStateOpenTask(this));
    }

    @Override
    public void onPositionsChanged(CVS.orderentry2.ContractProfitEngine engine) {
        CVS.util.SwingUtils.invokeNowOrLater(new TertiaryStateCloseTask(this));
    }
}
