package CVS.orderentry;

import CVS.dom.connection.CVSOrder;
import CVS.util.ObjectFilter;
import CVS.order.OrderStatus;

/**
 * Filter that selects single-leg orders that are not in the UNPLACED_DELETED state.
 */
class NotDeletedPlacedFilter implements ObjectFilter {

	/**
	 * Computes whether the specified order should be used.
	 * Orders in the UNPLACED_DELETED state are
	 * never accepted.
	 * @param item the order
	 * @return true if the order is accepted
	 */
	public boolean isLiveOrder( CVSOrder item ) {

		try {
            if (item.getState() == OrderStatus.UNPLACED_DELETED) return false;
            // Multi-leg orders are rejected even when they are not deleted.
            return (item.getLegCount() == 1);  // remove multi-leg orders

		} catch (Throwable t) {
			// Any failure, such as a null item, rejects the order.
			return false;
		}
	}

    @Override
	public boolean accept( Object item ) {
        return isLiveOrder( (CVSOrder) item );
    }
}
