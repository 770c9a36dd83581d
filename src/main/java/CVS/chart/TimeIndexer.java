/*
 * Finds an index for a timestamp, either within given bounds or without them.
 */
package CVS.chart;

public interface TimeIndexer {
    int indexOf(long timestamp, int from, int to);
    int indexOf(long point);
}
