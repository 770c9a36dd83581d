/*
 * Sorts legend entries by their value field from largest to smallest, with null entries placed
 * first. The Object-based compare casts both arguments to LegendEntry.
 */
package CVS.whatif.plotter;

import CVS.util.ObjectComparator;

/**
 * Orders legend entries by value, descending.
 */
class ValueComparator implements ObjectComparator {
    ValueComparator(LegendPanel outerInstance) {
        if (outerInstance == null)
            throw new NullPointerException();
    }

    /**
     * @return -1, 0 or 1
     */
    public int compareEntries(LegendEntry c1, LegendEntry c2) {

        if (c1 == c2) {
            return 0;
        } else if (c1 == null) {
            return -1;
        } else if (c2 == null) {
            return 1;
        } else {
            // Double.compare ranks NaN above every number, so NaN values come first in this
            // descending order.
            int result = Double.compare(c1.value, c2.value);

            // order descending
            if (result > 0)
                return -1;
            else if (result < 0)
                return 1;
            else
                return 0;
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareEntries((LegendEntry) o1, (LegendEntry) o2);
    }
}
