/*
 * Supplies trade lists for the underlying contract over a time range. It answers from a shared
 * result cache and asks the historical API only on a miss, then stores what it got back. The cache
 * instance is taken at construction and handed back on release.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.Contract;

class CachedTimeSeries extends QuoteModel {
    private SharedResultCache cache;

    public CachedTimeSeries(Contract contract) {
        super(contract);
        this.cache = SharedResultCache.getInstance();
    }

    @Override
    protected void release() {
        if (!this.isReleased2()) {
            this.start2();
            // The instance is handed back before the field is cleared, so later createList calls
            // find null and stop touching the cache.
            SharedResultCache.releaseInstance(this.cache);
            this.cache = null;
            super.release();
        }
    }

    @Override
    protected QuoteModel copy() {
        QuoteModel c = new CachedTimeSeries(this.getUnderlying());
        c.copyFrom(this);
        return c;
    }

    @Override
    public ObjectList createList(long start, long end) {
        // The field is read once so the null check and the lookup use the same reference. Once
        // release has cleared it, an empty list is returned.
        SharedResultCache cache = this.cache;
        if (cache == null) {
            return new ObjectList(0);
        } else {
            ObjectList c = cache.get(this.getUnderlying().toString(), start, end);
            if (c != null) {
                return c;
            } else {
                HistoricalApi api = ServerAPI.getInstance().getCustomerHandler();
                c = api.requestTrades(api.getLabel(this.getUnderlying()), this.getUnderlying(), start, end, TradeSetSelection.ALL_TRADES_IN_SET);
                cache.put(this.getUnderlying().toString(), start, end, c);
                return c;
            }
        }
    }
}
