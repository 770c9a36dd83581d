/*
 * Orders OapPosition rows either by time or by value, with the other key breaking ties. Rows that
 * are null, or that have no order, sort after all others. The direction decides the sign of each
 * comparison; a direction that is neither ascending nor descending makes every comparison of two
 * orders return 0.
 */
package app.chart.pad;

import CVS.dom.connection.OrderEntry;
import CVS.order.Side;
import CVS.util.ObjectComparator;

/**
 * Compares positions within the OAP position list.
 */
class PositionComparator implements ObjectComparator {

    private SortOrder2 mode;
    private SortDirection direction;

    public PositionComparator(PositionList OapPositionList, SortOrder2 mode, SortDirection direction) {
        super();
        this.mode = mode;
        this.direction = direction;
    }

    public int comparePositions(OapPosition position1, OapPosition position2) {
        OrderEntry order1 = (position1 == null ? null : position1.getPosition());
        OrderEntry order2 = (position2 == null ? null : position2.getPosition());

        // The same order object, or two missing ones, compare as equal.
        if(order1 == order2)  // also handles null/null
            return 0;

        if(order1 == null)
            return 1;

        if(order2 == null)
            return -1;

        int result = 0;

        if(mode == SortOrder2.BY_TIME) {
            result = compareByTime(order1, order2);

            if(result == 0)
                result = compareByValue(order1, order2);
        }
        else {
            result = compareByValue(order1, order2);

            if(result == 0)
                result = compareByTime(order1, order2);
        }

        return result;
    }

    private int compareByValue(OrderEntry order1, OrderEntry order2) {
        // Under DESCENDING the sign of Double.compare is kept, so quantities 1.5 and 2.0 give -1
        // and 1.5 comes first; ASCENDING reverses it. Equal quantities fall back to the side:
        // under DESCENDING the BUY order goes after the other one, under ASCENDING before it.
        int result = Double.compare(order1.getQuantity(), order2.getQuantity());

        if(direction == SortDirection.DESCENDING) {
            if(result == 0) {
                Side side1 = order1.getSide();
                Side side2 = order2.getSide();

                if(side1 == side2)
                    return 0;

                return (side1 == Side.BUY ? 1 : -1);
            }

            return (result < 0 ? -1 : 1);
        }

        if(direction == SortDirection.ASCENDING) {
            if(result == 0) {
                Side side1 = order1.getSide();
                Side side2 = order2.getSide();

                if(side1 == side2)
                    return 0;

                return (side1 == Side.BUY ? -1 : 1);
            }

            return (result < 0 ? 1 : -1);
        }

        return 0;
    }

    private int compareByTime(OrderEntry order1, OrderEntry order2) {
        // Under DESCENDING the earlier timestamp comes first (1000 vs 2000 gives -1); ASCENDING
        // puts the later one first.
        long timestamp1 = order1.getTimestamp().toMillis();
        long timestamp2 = order2.getTimestamp().toMillis();

        if(direction == SortDirection.DESCENDING) {
            if(timestamp1 > timestamp2)
                return 1;

            if(timestamp1 < timestamp2)
                return -1;
        }

        if(direction == SortDirection.ASCENDING) {
            if(timestamp1 > timestamp2)
                return -1;

            if(timestamp1 < timestamp2)
                return 1;
        }

        // Reached for equal timestamps or any other direction value.
        return 0;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be OapPosition rows (or null), otherwise the cast throws
        // ClassCastException.
        return comparePositions((OapPosition) o1, (OapPosition) o2);
    }
}
