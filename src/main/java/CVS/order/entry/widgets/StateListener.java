package CVS.order.entry.widgets;

import java.util.Objects;

/**
 * 状态监听器
 */
class StateListener implements CVS.orderentry2.AccountListener {
    final PreviewEQTContent context;

    StateListener(PreviewEQTContent context) {
        this.context = Objects.requireNonNull(context);
    }

    /**
     * Each event queues a new task: price changes run StateOpenTask, position changes run
     * StateCloseTask.
     */
    @Override
    public void onMarketPriceChanged(CVS.orderentry2.ContractProfitEngine engine) {
        CVS.util.SwingUtils.invokeNowOrLater(new StateOpenTask(this));
    }

    @Override
    public void onPositionsChanged(CVS.orderentry2.ContractProfitEngine engine) {
        CVS.util.SwingUtils.invokeNowOrLater(new StateCloseTask(this));
    }
}
