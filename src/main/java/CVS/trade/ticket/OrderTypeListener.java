package CVS.trade.ticket;

import CVS.order.OrderType;

/**
 * listener for order type changes.
 */
public interface OrderTypeListener {

    /**
     * Called with the newly selected order type each time the selection changes.
     */
    void onOrderTypeChanged(OrderType type);
}
