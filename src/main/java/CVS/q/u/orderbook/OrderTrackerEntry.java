/*
 * Per-order value stored in OrderTracker's map; it only checks that its parent is non-null.
 */
package CVS.q.u.orderbook;

import java.util.Objects;

class OrderTrackerEntry {
    OrderTrackerEntry(OrderTracker parent) {
        super();

        Objects.requireNonNull(parent);
    }
}
