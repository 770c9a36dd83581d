/*
 * A contract for anything that can return its order as an OrderEntryType through getOrder.
 */
package CVS.order.algo;

import CVS.contingency.OrderEntryType;

public interface OrderHolder {
	public OrderEntryType getOrder();
}
