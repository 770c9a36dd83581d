package CVS.options.allmonths;

import CVS.util.ObjectComparator;

/**
 * Compares Long values.
 */
class LongComparator implements ObjectComparator {

    /**
     * Compares two long values
     *
     * @param first First value
     * @param second Second value
     * @return -1 if left value is less, 1 if it is greater then right value, 0 if equals.
     */
    public int compareLongs(Long first, Long second)
    {
        // Unboxing throws NullPointerException for a null argument; Long.compare cannot overflow
        // the way subtraction can.
        return Long.compare(first, second);
    }

    /**
     * Compares two long values
     *
     * @param left First value
     * @param right Second value
     * @return -1 if left value is less, 1 if it is greater then right value, 0 if equals.
     */
    @Override
    public int compare(Object left, Object right)
    {
        // Both arguments must be Long, otherwise the cast throws.
        return compareLongs((Long)left, (Long)right);
    }

}
