package CVS.orderentry;

import CVS.dom.connection.CVSOrder;
import CVS.util.ObjectFilter;
import CVS.order.OrderStatus;

/**
 * Order filter that selects orders that are "open", meaning
 * that they are not cancelled, suspended, queued, rejected or expired.
 */
class ActiveStatusFilter implements ObjectFilter {

	/**
	 * Computes whether the specified order passes this Filter.
	 * Filled orders pass only if they are accepted.
	 *
	 * @param item the item in question
	 * @return true if the order is active
	 */
	@Override
	public boolean accept( Object item ) {

		try {
            CVSOrder order = (CVSOrder)item;
            OrderStatus status = order.getState();

            // Only an accepted order passes in FILLED state. Cancelled, suspended, queued, expired
            // and rejected orders fail either way, and any failure rejects the item.
            if (order.isAccepted()) {
                return (status != OrderStatus.CANCELED &&
                        status != OrderStatus.SUSPENDED &&
                        status != OrderStatus.QUEUED && 
                        status != OrderStatus.EXPIRED && 
                        status != OrderStatus.REJECTED);
            } else {
				return (status != OrderStatus.CANCELED &&
						status != OrderStatus.FILLED &&
                        status != OrderStatus.SUSPENDED &&
                        status != OrderStatus.QUEUED && 
                        status != OrderStatus.EXPIRED && 
                        status != OrderStatus.REJECTED);
			}

		} catch (Throwable t) {
			return false;
		}
	}
}
