/*
 * Names the three per-account lists that OrderCacheManager.clearCache can empty.
 */
package CVS.marketdata.cache;

enum CacheType {
    ORDERS, FILLS, POSITIONS
}
