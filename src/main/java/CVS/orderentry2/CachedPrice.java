/*
 * Mutable cache entry for one settlement price; SettlementPriceCache fills in and checks its
 * public fields.
 */
package CVS.orderentry2;

import java.util.Objects;

class CachedPrice {
    public boolean complete;
    public long fetchedAt;
    public boolean needsRefresh;
    public double price;
    public long validUntil;

    /**
     * The owning cache must be non-null but is not kept.
     */
    CachedPrice(SettlementPriceCache settlementPriceCache) {
        Objects.requireNonNull(settlementPriceCache);
    }
}
