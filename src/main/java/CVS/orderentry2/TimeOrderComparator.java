package CVS.orderentry2;

import CVS.dom.connection.OrderEntry;
import CVS.util.ObjectComparator;

/**
 * An ObjectComparator which sorts the orders oldest first.
 */
class TimeOrderComparator implements ObjectComparator {

    TimeOrderComparator(ContractProfitEngine engine) {
    }

    public int compareOrders(OrderEntry a, OrderEntry b) {
        try {
            // compare by timestamp
            long timeA = a.getLastTimestamp() != null ? a.getLastTimestamp().getMillis() : Long.MIN_VALUE;
            // Oldest timestamp first; equal timestamps are ordered by order id.
            long timeB = b.getLastTimestamp() != null ? b.getLastTimestamp().getMillis() : Long.MIN_VALUE;

            if (timeA < timeB) return -1;
            else if (timeA > timeB) return 1;

            // if the timestamp is equal resort to the OrderId for comparison
            return OrderComparator.compareOrderIds(a, b);
        } catch (Throwable ignore) {
        }

        // Any exception makes the two orders compare as equal.
        return 0;
    }

    @Override
    public int compare(Object o, Object o1) {
        return compareOrders((OrderEntry) o, (OrderEntry) o1);
    }
}
