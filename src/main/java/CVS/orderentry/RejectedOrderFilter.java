/*
 * Accepts only orders whose state is REJECTED. A non-order, a null, or any error while reading the
 * state is rejected.
 */
package CVS.orderentry;

import CVS.order.OrderStatus;
import CVS.dom.connection.CVSOrder;
import CVS.util.ObjectFilter;

class RejectedOrderFilter implements ObjectFilter {
    @Override
    public boolean accept(Object obj) {
        try {
            return ((CVSOrder) obj).getState() == OrderStatus.REJECTED;
        } catch (Throwable th) {
            return false;
        }
    }
}
