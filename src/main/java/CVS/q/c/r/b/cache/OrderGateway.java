/*
 * Lets callers look up an order by id and subscribe to order events.
 */
package CVS.q.c.r.b.cache;

import CVS.dom.connection.CVSOrder;

public interface OrderGateway {
	
	public CVSOrder getOrder(String orderId);
	
	public void addListener(OrderListener listener);
	
	public void removeListener(OrderListener listener);
	
}
