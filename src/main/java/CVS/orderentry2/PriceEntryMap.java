/*
 * Map from contract to CachedPrice for one SettlementPriceCache, emptied once on release; get
 * returns null for a contract that was never stored.
 */
package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.contract.Contract;

import java.util.HashMap;
import java.util.Objects;

class PriceEntryMap extends LifecycleObject {
    private HashMap map = new HashMap();

    /**
     * The owning cache must be non-null but is not kept.
     */
    public PriceEntryMap(SettlementPriceCache settlementPriceCache) {
        Objects.requireNonNull(settlementPriceCache);
    }

    @Override
    public void release() {
        if (!isReleased2()) {
            this.map.clear();
            super.release();
        }
    }

    public CachedPrice get(Contract sec) {
        return (CachedPrice) this.map.get(sec);
    }

    public void put(Contract security, CachedPrice entry) {
        this.map.put(security, entry);
    }
}
