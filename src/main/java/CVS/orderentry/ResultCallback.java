package CVS.orderentry;

import CVS.trading.orderentry.model.OrderList;

/**
 * Called with the resulting order list once an operation has one.
 */
public interface ResultCallback {
    void onResult(OrderList orderList);
}
