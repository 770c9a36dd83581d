/*
 * Compares two pairs of timestamp and index, and returns an int ordering.
 */
package CVS.chart;

interface TimeComparator {
    int compare(long ts, int idx1, long b, int idx2);
}
