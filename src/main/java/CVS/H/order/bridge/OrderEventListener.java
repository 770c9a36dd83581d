/*
 * Callbacks for each stage of an order's life: added, removed, changed, replaced by a new order,
 * or rejected along with its FilledOrder data.
 */
package CVS.H.order.bridge;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;

public interface OrderEventListener {
	void orderAdded(CVSOrder order);

	void orderRemoved(CVSOrder order);

	void orderChanged(CVSOrder order);

	void orderReplaced(CVSOrder oldOrder, CVSOrder newOrder);
	
	void orderRejected(CVSOrder order, FilledOrder filled);

}
