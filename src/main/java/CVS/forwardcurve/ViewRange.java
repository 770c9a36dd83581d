package CVS.forwardcurve;

/**
 * Simple view range interface with min/max values and times.
 */
interface ViewRange {
    /**
     * Returns minimum value in range.
     *
     * @return min value
     */
    double getMinValue();

    /**
     * Returns maximum value in range.
     *
     * @return max value
     */
    double getMaxValue();

    /**
     * Returns minimum time in range.
     *
     * @return min time
     */
    long getMinTime();

    /**
     * Returns maximum time in range.
     *
     * @return max time
     */
    long getMaxTime();
}
