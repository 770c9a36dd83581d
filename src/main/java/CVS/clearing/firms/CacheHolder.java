/*
 * Holds the single FirmCache that FirmCache.getInstance returns, created when this class is first
 * used.
 */
package CVS.clearing.firms;

class CacheHolder {

    static FirmCache instance = new FirmCache();
}
