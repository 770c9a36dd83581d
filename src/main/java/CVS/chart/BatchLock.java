package CVS.chart;

/**
 * The lock that data points and point sets are made under. It has no state: they only check
 * that one is given.
 */
class BatchLock {
}
