package CVS.forwardcurve;

/**
 * Utility class that treats Long.MAX_VALUE as "no bound".
 */
class LongBounds {
    /**
     * Returns the larger of two bounds.
     *
     * @param bound1 first bound
     * @param bound2 second bound
     * @return maximum bound
     */
    public static long max(long bound1, long bound2) {
        // If either argument is Long.MAX_VALUE, the other one is returned. Example:
        // max(Long.MAX_VALUE, 5) is 5, and two unbounded values give Long.MAX_VALUE.
        if (bound1 == Long.MAX_VALUE) {
            return bound2;
        } else if (bound2 == Long.MAX_VALUE) {
            return bound1;
        } else {
            return Math.max(bound1, bound2);
        }
    }

    /**
     * Returns the smaller of two bounds.
     *
     * @param bound1 first bound
     * @param bound2 second bound
     * @return minimum bound
     */
    public static long min(long bound1, long bound2) {
        // Same rule as max: min(Long.MAX_VALUE, 5) is 5.
        if (bound1 == Long.MAX_VALUE) {
            return bound2;
        } else if (bound2 == Long.MAX_VALUE) {
            return bound1;
        } else {
            return Math.min(bound1, bound2);
        }
    }
}
