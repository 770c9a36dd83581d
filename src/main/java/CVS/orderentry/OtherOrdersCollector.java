/*
 * Gathers every key from an iterator of order keys that is not a SimpleOrderKey, in iteration
 * order, into the list that getOtherOrders returns.
 */
package CVS.orderentry;

import CVS.collections.ObjectList;
import CVS.dom.connection.OrderKey;
import CVS.dom.connection.SimpleOrderKey;
import CVS.util.ErrorReporter;

import java.util.Iterator;

public class OtherOrdersCollector
{
	private ObjectList otherOrders;

	public OtherOrdersCollector(Iterator contraOrders) {
		otherOrders = new ObjectList();
		// A failure while iterating or casting is reported and stops collection, keeping the keys
		// already added.
		try {
			while (contraOrders.hasNext()) {
				OrderKey bookName =  (OrderKey) contraOrders.next();
				// A null element is not a SimpleOrderKey, so it is added.
				if (!(bookName instanceof SimpleOrderKey)) {
					otherOrders.add(bookName);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "EFPR - extract from the contra orders set");
		}
	}

	public ObjectList getOtherOrders() {
		return otherOrders;
	}
}
