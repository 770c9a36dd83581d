/*
 * Receives an order list as the result of an operation.
 */
package CVS.orderentry;

import CVS.orderentry2.OrderList;

public interface ResultCallback {
    void onResult(OrderList orderList);
}
