/*
 * Callbacks AccountMonitor delivers, under its listener lock, for order updates, executions and
 * account changes.
 */
package CVS.k.b.a.a.orders.monitors;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;

public interface OrdersListener {
	void orderUpdated(CVSOrder order);
	void executionReported(OrderEntry details);
	void accountChanged(AccountDescription account);
}
