package CVS.orderentry;

import CVS.dom.connection.CVSOrder;
import app.order.text.OrderStatusHelper;
import CVS.util.ObjectFilter;

/**
 * Filter that accepts only cancelled orders.
 */
class DerivativeOrderFilter implements ObjectFilter {

    /**
     * Computes whether the specified order is cancelled.
     */
    @Override
    public boolean accept(Object item) {

        try {
            // Any failure, including a null item or an item that is not a CVSOrder, counts as not
            // cancelled.
            return OrderStatusHelper.isCanceled( (CVSOrder) item );
        } catch (Throwable t) {
            return false;
        }
    }
}
