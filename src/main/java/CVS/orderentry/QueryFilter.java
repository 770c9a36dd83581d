/*
 * Accepts an object only when it is a CVSOrder that OrderStatusHelper reports as
 * canceled-replacing.
 */
package CVS.orderentry;

import CVS.dom.connection.CVSOrder;
import app.order.text.OrderStatusHelper;
import CVS.util.ObjectFilter;

/**
 * QueryFilter. Accepts orders that are being canceled/replaced.
 * 
 */
class QueryFilter implements ObjectFilter {
	@Override
	public boolean accept(final Object object) {
		// Any throwable, including a failed cast, is swallowed and ends in rejection.
		try {
			final CVSOrder order = (CVSOrder) object;
			if (OrderStatusHelper.isCanceledReplacing(order)) {
				return true;
			}
		} catch (final Throwable exception) {

		}
		return false;
	}
}
