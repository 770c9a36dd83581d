package CVS.order.text;

import CVS.order.FeedSource;
import CVS.util.ObjectComparator;

/**
 * Used for sorting feed source providers in the order of priority.
 */
public class TypeComparator implements ObjectComparator {

    /**
     * Compares 2 type by its' priority
     * @param type1 a first type to compare
     * @param type2 a second type to compare
     * @return <code>-1</code> if the first type wins the comparison,
     * <code>0</code> if both types are equal (or not determined),
     * and <code>1</code> if the second type wins
     */
    public int compareTypes(FeedSource type1, FeedSource type2) {
        // The same instance, including two nulls, compares equal without looking up any priority.
        if (type1 == type2) return 0;
        int priority1 = FeedSource.priorityOf(type1);
        int priority2 = FeedSource.priorityOf(type2);
        // A lower priority number sorts first. Equal priorities give 0, so their relative order is
        // left to the sort.
        if (priority1 < priority2) {
            return -1;
        } else if (priority1 > priority2) {
            return 1;
        } else {
            return 0;
        }
    }

    /*
     * Compares its two arguments for order.  Returns a negative integer,
     * zero, or a positive integer as the first argument is less than, equal
     * to, or greater than the second.
     *
     * @param o1 the first object to be compared.
     * @param o2 the second object to be compared.
     * @return a negative integer, zero, or a positive integer as the
     *         first argument is less than, equal to, or greater than the
     *         second.
     * @throws ClassCastException if the arguments' types prevent them from
     *                            being compared by this Comparator.
     */
    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be FeedSource. Anything else throws ClassCastException.
        return compareTypes((FeedSource)o1, (FeedSource)o2);
    }
}
