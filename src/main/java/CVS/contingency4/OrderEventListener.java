/*
 * Callback for the created, updated and cancelled events of an order.
 */
package CVS.contingency4;

import CVS.r.order.Order;

public interface OrderEventListener {

    void onCreated(Order order);

    void onUpdated(Order order);

    void onCancelled(Order order);

}
