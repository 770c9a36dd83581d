/*
 * Holds one cached price and the millisecond time it was stored; the constructor only checks that
 * its cache is non-null.
 */
package CVS.orderentry.plengine.state;

import java.util.Objects;

class CacheEntry {

    double price;
    long timestamp;

    CacheEntry(PriceCache cache) {
        Objects.requireNonNull(cache);
    }
}
