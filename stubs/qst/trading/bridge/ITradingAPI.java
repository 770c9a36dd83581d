// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** Orders and positions of an algo run. */
public interface ITradingAPI {
    IAccount getAccount();
    IOrdersSet getOrders(EOrdersSet set);
    IPositionsSet getPositions(EPositionsSet set);
    IOverview getOverview();
    ResultPlaceOrder doPlaceOrder(EOrderSide side, long quantity, EOrderType type, double price);
    ResultReplaceOrder doReplaceOrder(IOrder order, EOrderSide side, long quantity, EOrderType type, double price);
    ResultCancelOrder doCancelOrder(IOrder order);
    ResultProfit doComputeProfit(EPositionsSet set);
}
