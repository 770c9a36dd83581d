/*
 * Orders OrderEntry objects by three keys in turn: optionally fills ahead of open orders, then
 * last timestamp, then order id. The ascending flag flips each key. Missing timestamps count as
 * the smallest possible time, missing ids sort before present ones, and any exception in
 * compareOrders makes the pair equal.
 */
package CVS.orderentry2;

import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderKind;
import CVS.util.ObjectComparator;

public class OrderComparator implements ObjectComparator {
    private boolean ascending;
    private boolean fillsFirst;

    public OrderComparator(boolean ascending, boolean fillsFirst) {
        this.ascending = ascending;
        this.fillsFirst = fillsFirst;
    }

    public int compareOrders(OrderEntry entry, OrderEntry other) {
        try {
            // With fillsFirst, a FILL against an OPEN decides the result before timestamps are
            // read: the FILL sorts first when ascending and last when descending. Any other pair
            // of kinds falls through.
            if (this.fillsFirst) {
                if (entry.getOrderKind() == OrderKind.FILL && other.getOrderKind() == OrderKind.OPEN) {
                    return this.ascending ? -1 : 1;
                } else if (entry.getOrderKind() == OrderKind.OPEN && other.getOrderKind() == OrderKind.FILL) {
                    return this.ascending ? 1 : -1;
                }
            }
            // A null timestamp becomes Long.MIN_VALUE, so such entries come first when ascending
            // and last when descending.
            long millis = entry.getLastTimestamp() != null ? entry.getLastTimestamp().getMillis() : Long.MIN_VALUE;
            long otherMillis = other.getLastTimestamp() != null ? other.getLastTimestamp().getMillis() : Long.MIN_VALUE;
            int result = 0;
            if (millis < otherMillis) {
                result = this.ascending ? -1 : 1;
            } else if (millis > otherMillis) {
                result = this.ascending ? 1 : -1;
            }
            if (result != 0) {
                return result;
            }
            int compareOrderIds = compareOrderIds(entry, other);
            if (compareOrderIds == 0) {
                return 0;
            }
            // Id order is negated for descending; a tie stays 0.
            return this.ascending ? compareOrderIds : -1 * compareOrderIds;
        } catch (Throwable th) {
            // Any exception makes the pair compare equal.
            return 0;
        }
    }

    static int compareOrderIds(OrderEntry entry, OrderEntry other) {
        String id = entry != null ? entry.getOrderIdValue() : null;
        String otherId = other != null ? other.getOrderIdValue() : null;
        // Null entries and null ids are treated alike: two nulls tie, and a single null sorts
        // first.
        if (id == null && otherId == null) {
            return 0;
        }
        if (id == null) {
            return -1;
        }
        if (otherId == null) {
            return 1;
        }
        if (id != null && otherId != null) {
            // ids of the form <number>_<suffix> compare by their numeric prefix, plain ids as numbers
            try {
                int i = 0;
                // 95 is the character code of '_', and it must come after position 0 for the
                // prefix rule to apply. When both ids have one, the shorter prefix sorts first, so
                // "3_b" precedes "12_a". Equal lengths compare numerically, so "12_a" precedes
                // "15_b".
                int indexOf = id.indexOf(95);
                int otherIndexOf = otherId.indexOf(95);
                if (indexOf > 0 && otherIndexOf > 0) {
                    if (indexOf < otherIndexOf) {
                        i = -1;
                    } else if (indexOf > otherIndexOf) {
                        i = 1;
                    } else {
                        i = Long.compare(Long.parseLong(id.substring(0, indexOf)), Long.parseLong(otherId.substring(0, otherIndexOf)));
                    }
                } else {
                    // Otherwise both whole ids are parsed, so "9" precedes "10"; an id carrying a
                    // suffix fails to parse here.
                    i = Long.compare(Long.parseLong(id), Long.parseLong(otherId));
                }
                if (i != 0) {
                    return i;
                }
            } catch (Throwable th) {
            }
            // A parse failure or a numeric tie falls back to plain string order; for example,
            // "12_a" against "12_b" is decided by the suffix.
            return id.compareTo(otherId);
        }
        return 0;
    }

    @Override // CVS.util.ObjectComparator
    public int compare(Object obj, Object other) {
        return compareOrders((OrderEntry) obj, (OrderEntry) other);
    }
}
