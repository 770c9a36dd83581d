package CVS.H.a.quote;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;

/**
 * Callbacks for order changes and for status changes of order entries.
 */
public interface OrderListener {

	void onOrderChanged(CVSOrder order);// notify order change
	void onOrderStatusChanged(OrderEntry entry);// notify algo status change

}
