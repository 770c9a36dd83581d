/*
 * Accepts orders in the SUSPENDED or QUEUED state. A non-order, a null, or any error while reading
 * the state is rejected.
 */
package CVS.orderentry;

import CVS.order.OrderStatus;
import CVS.dom.connection.CVSOrder;
import CVS.util.ObjectFilter;

class SuspendedOrQueuedOrderFilter implements ObjectFilter {
    @Override
    public boolean accept(Object obj) {
        try {
            CVSOrder order = (CVSOrder) obj;
            return order.getState() == OrderStatus.SUSPENDED || order.getState() == OrderStatus.QUEUED;
        } catch (Throwable th) {
            return false;
        }
    }
}
