/*
 * Pairs a cached bar with the time it was last stored or read.
 */
package CVS.chart;

class CacheEntry {
    public PriceBar value;
    public long lastAccessed;

    CacheEntry(ChartCache2 owner) {
    }
}
