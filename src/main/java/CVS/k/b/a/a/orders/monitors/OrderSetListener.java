/*
 * Receives the filtered order list each time OrderFilterMonitor rebuilds or clears it.
 */
package CVS.k.b.a.a.orders.monitors;

import CVS.collections.ObjectListView;

public interface OrderSetListener {
	void ordersChanged(ObjectListView orders);
}
