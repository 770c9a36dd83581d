/*
 * Callbacks for executions, order updates and account updates from an order gateway.
 */
package CVS.q.c.r.b.cache;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.orderentry2.AccountDescription;

public interface OrderListener {
	
	public void onExecution(OrderEntry order);
	
	public void onOrderUpdate(CVSOrder order);
	
	public void onAccountUpdate(AccountDescription account);
	
}
