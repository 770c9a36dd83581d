/*
 * Callback notified with the time-in-force selected for an order.
 */
package CVS.trade.ticket;

import CVS.order.TimeInForce;

public interface LifetimeListener {

    void onLifetimeChanged(TimeInForce lifetime);
}
