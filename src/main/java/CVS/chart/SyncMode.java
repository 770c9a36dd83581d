package CVS.chart;

/**
 * the sync mode of a data point
 */
enum SyncMode {
    /**
     * Used as the key when looking up points in a SeriesPointSet, compared by identity.
     */
    SYNCHRONIZED,
    NORMAL
}
