/*
 * Callbacks the trading API uses to pass order events on to listeners other than the algo itself.
 */
package CVS.H.order.bridge;

public interface OrderListener {
    void onOrderUpdated(AlgoOrder order);

    void onOrderPlaced(AlgoOrder order);

    void onOrderCanceled(AlgoOrder order);

    void onOrderReplaced(AlgoOrder from, AlgoOrder to);

    void onOrderFilled(AlgoOrder order, PositionWrapper fill);
}
