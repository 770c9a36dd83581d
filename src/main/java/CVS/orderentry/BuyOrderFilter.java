/*
 * Accepts only orders whose side is BUY; a non-CVSOrder item, or any exception while reading it,
 * yields false.
 */
package CVS.orderentry;

import CVS.dom.connection.CVSOrder;
import CVS.util.ObjectFilter;
import CVS.order.Side;

/**
 * Order filter that selects buy orders.
 */
class BuyOrderFilter implements ObjectFilter {

	@Override
	public boolean accept( Object item ) {

		try {
			CVSOrder order = (CVSOrder)item;
			return order.getBuySell() == Side.BUY;
		} catch (Throwable t) {
			return false;
		}
	}
}
