// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

import qst.trading.params.ParamsSet;

/** A trading algo, loaded from its jar; the terminal calls these on its events. */
public interface ITradingAlgo {
    String name();
    ParamsSet params();
    Resolution resolution();
    void onInit(IRuntime runtime);
    void onStart();
    void onStop();
    void onDispose();
    void onOrderPlaced(IOrder order);
    void onOrderReplaced(IOrder oldOrder, IOrder newOrder);
    void onOrderCanceled(IOrder order);
    void onOrderUpdated(IOrder order);
    void onOrderFilled(IOrder order, IPosition position);
    void onQuoteUpdate(EQuoteStatus status, EQuotePrice[] prices, EQuoteValue[] values, EQuoteTimestamp[] timestamps);
    void onChartUpdate(EChartUpdate update, IBar[] bars);
    void onChartCrossed(IBar bar, IIndicator indicator, ECrossType crossType);
    void onIndicatorCrossed(IBar bar, IIndicator indicator1, IIndicator indicator2, ECrossType crossType);
}
