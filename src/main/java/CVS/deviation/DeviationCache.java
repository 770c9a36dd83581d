package CVS.deviation;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.BookedContract;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractDetails;
import CVS.orderentry.watermark.FrameManager;
import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteSession;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

import java.util.Hashtable;

/**
 * Caches deviation results.
 * Cache entries expire after about a minute.
 * <p>
 * Entries are keyed by the string form of the {@link DeviationKey2} instances.
 */
public class DeviationCache {

    /**
     * Hashtable for all the structures, for fast
     * retrieval by key.
     */
    private Hashtable entries;

    /** Statistics - results found with matching prices. */
    private long cacheHits;

    /** Statistics - recent results used although the prices changed. */
    private long recentHits;

    /** Statistics - inserted items. */
    private long insertCount;

    /** Statistics - discarded items. */
    private long discardCount;

    /** Total entries count. */
    private long entryCount;

    /** The core pricing service. */
    private QuoteSession priceProvider = new QuoteSession("DEV",
            BidAskMode.TOP_BID_ASK);

    /**
     * Time of the last expiry clean-up.
     */
    private long lastPackTime;

    /**
     * Stores the recent cache automatic time-out.
     */
    private long cutoffTime;

    /**
     * Singleton.
     */
    private static volatile DeviationCache instance = null;

    /**
     * Double-checked singleton access.
     */
    public static DeviationCache getInstance() {
        // The field is volatile so a thread that sees it non-null also sees a fully built cache;
        // without it the double check is unsafe.
        if (instance == null) {
            synchronized(DeviationCache.class) {
                if (instance == null) {
                    instance = new DeviationCache();
                }
            }
        }
        return instance;
    }

    /**
     * Singleton constructor.
     */
    private DeviationCache() {
        entries = new Hashtable();

        // First clean-up runs one minute after creation and then every minute on the timer's
        // thread.
        TimerRegistry.getInstance().getDefaultGroup().attachRepeating(
            new CacheRefreshTask(this), 60 * 1000, 60 * 1000);
    }

    /**
     * Returns the cached RoI deviations or computes them.
     */
    public DeviationResult getDeviations(DeviationKey2 inputs) {
        // Stays null when the type is neither future, option nor strategy, or when calculation
        // fails; errors are reported, never thrown.
        DeviationResult result = null;
        try {
            if (inputs == null) {
                return null;
            }

            result = fetchFromCache(inputs);

            // Only a miss computes; a calculator is made per miss and released afterwards.
            if (result == null) {
                DeviationCalculator deviationComputer = new DeviationCalculator();

                ContractFactory factory = ContractFactory.getInstance();
                if (factory.isFuture(inputs.getInstrument()) ||
                        factory.isOption(inputs.getInstrument())) {
                    result = deviationComputer.calculateForOutright(inputs);
                } else if (factory.isStrategy(inputs.getInstrument())) {
                    result = deviationComputer.calculate(inputs);
                }

                // Null results are not cached, so such inputs are recomputed on every call.
                if (result != null) {
                    storeInCache(inputs, result);
                }

                deviationComputer.release();
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                "PTR - API - compute deviations");
        }

        return result;
    }

    /**
     * Looks up a cached result for the given inputs.
     * @param data the deviation inputs
     * @return the cached result or null
     */
    private DeviationResult fetchFromCache(DeviationKey2 data) {
        // Despite its name, an entry's expiry field holds the time it was last returned or stored.
        try {
            // Look up the entries for the request key.
            String key = cacheKey(data);
            ContractCache datas;
            synchronized (entries) {
                datas = (ContractCache) entries.get(key);
            }

            if (datas == null) {
                return null;
            }

            Contract instrument = data.getInstrument();
            CacheEntry result = null;
            // Find a present deviation structure:
            PricingSource pricesSet = createPricesSet(instrument);
            CacheEntry existing = null;
            synchronized(datas) {
                ObjectListView list = datas.getEntries();
                if (list != null) {
                    // Scan from the last entry backwards.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        existing = (CacheEntry) list.get(i);
                        if (existing != null) {
                            if (!pricesDiffer(instrument, existing.pricing,
                                    pricesSet)) {
                                result = existing;
                                // Update timed-out inspection data.
                                result.expiry = System.currentTimeMillis();
                                ++cacheHits;
                                return result.contracts;
                            }

                            // Remember the most recently used.
                            if (result == null) {
                                result = existing;
                            }
                            else if (result.expiry < existing.expiry) {
                                result = existing;
                            }
                        }
                    }
                }
            }

            // Fall back to the most recent result if under one second old:
            if ((result != null) &&
                    (System.currentTimeMillis() - result.expiry < 1000)) {
                ++recentHits;
                return result.contracts;
            }
            else {
                return null;
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                "PTR - fetch deviations from cache");
            return null;
        }
    }

    /**
     * Two missing price sets count as equal; exactly one missing counts as a change.
     */
    private boolean pricesDiffer(Contract instrument, PricingSource newData,
            PricingSource oldData) {
        if (newData == null && oldData == null) {
            return false;
        } else if (newData == null || oldData == null) {
            return true;
        }

        // Booked contracts are compared by their own price first, so changes elsewhere in the set
        // are ignored while that price holds.
        if (instrument instanceof BookedContract) {
            DeviationKey greeksNew = newData.greeksOf(instrument);
            DeviationKey greeksOld = oldData.greeksOf(instrument);
            if (greeksNew == null && greeksOld == null) {
                return false;
            } else if (greeksNew == null || greeksOld == null) {
                return true;
            }

            // Same instrument price means no difference:
            if ((Double.compare(newData.priceOf(instrument),
                    oldData.priceOf(instrument)) == 0)) {
                return false;
            }
        }

        // Other contracts need the whole price set to be equal.
        return ! newData.equals(oldData);
    }

    /**
     * Clears progressively newer entries while the cache exceeds its limit.
     */
    private void packCache() {
        // Throttled: lastPackTime is set by clearExpired, so at most one pass per second follows
        // any clean-up.
        try {
            if (System.currentTimeMillis() - lastPackTime
                    < 1 * 1000) {
                return;
            }

            long expiryPeriod;
            // Time since the last clean-up cut-off:
            expiryPeriod = System.currentTimeMillis() - cutoffTime;
            if (expiryPeriod > 1 * 1000) {
                expiryPeriod -= 1 * 1000;
            }

            // Consider at most 30 seconds:
            expiryPeriod = Math.min(
                    30L * 1000, expiryPeriod);

            // The limit grows with the number of keys: 20000 keys give 40000, fewer than 15000
            // keep 30000.
            int softLimit = Math.max(
                    30000, entries.size() << 1);
            // Each pass evicts entries unused for expiryPeriod, then shortens it: 30, 20, 10, then
            // 9 down to 1 s, stopping once under the limit or at 0.
            while (entryCount > softLimit && expiryPeriod > 0) {
                clearExpired(System.currentTimeMillis() - expiryPeriod);

                if (expiryPeriod > 10 * 1000) {
                    expiryPeriod -= 10 * 1000;
                }
                else {
                    expiryPeriod -= 1 * 1000;
                }
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                "PTR - pack the deviations cache");
        }
    }

    /**
     * Stores the calculated deviation set in cache.
     */
    private void storeInCache(DeviationKey2 key, DeviationResult result) {
        try {
            // Packing runs before the new entry is counted, so the limit is checked against the
            // previous total.
            packCache();

            CacheEntry data = new CacheEntry();
            data.contracts = result;
            // Prefers the prices the calculator recorded; falls back to current quotes when the
            // result holds none.
            data.pricing = pricesOf(result);
            if (data.pricing == null) {
                data.pricing = createPricesSet(key.getInstrument());
            }

            data.expiry = System.currentTimeMillis();

            String objectKey = cacheKey(key);
            synchronized(entries) {
                ContractCache datas = (ContractCache) entries.get(
                        objectKey);
                if (datas == null) {
                    datas = new ContractCache();
                    entries.put(objectKey, datas);
                }
                else {
                    // An existing key first drops its oldest entries; the counters follow so
                    // entryCount stays in step.
                    int removed;
                    synchronized(datas) {
                        removed = datas.trimOldest();
                    }
                    discardCount += removed;
                    entryCount -= removed;
                }

                synchronized(datas) {
                    datas.add(data);
                }
                ++insertCount;
                ++entryCount;
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                "PTR - store deviations in cache");
        }
    }

    /**
     * The cache key of the inputs.
     */
    private String cacheKey(DeviationKey2 key) {
        // Keys with the same text share one bucket; the text is cached in the key, see
        // DeviationKey2.toString.
        return key.toString();
    }

    /**
     * @param result the calculated result
     * @return the prices used for the result, or null
     */
    private PricingSource pricesOf(DeviationResult result) {
        try {
            return result.getPricesSet();
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                "PTR - create prices set for result");
            return null;
        }
    }

    /**
     * @param instrument the contract to price
     * @return the current prices of the contract, or null
     */
    private PricingSource createPricesSet(Contract instrument) {
        try {
            // For options, keeps the underlying symbol as well.
            ContractFactory factory = ContractFactory.getInstance();
            if (factory.isOption(instrument)) {
                ContractDetails option = factory.asOption(instrument);
                // The option and its underlying are both kept, so a move in either one invalidates
                // cached results.
                QuoteModel optionQuotex = priceOf(instrument);
                QuoteModel underlyingQuotex = priceOf(option.getUnderlying());
                // A missing quote gives NaN, which still compares equal to a later NaN.
                double optionPrice = (optionQuotex == null) ? Double.NaN :
                    optionQuotex.getValueFor("ls");
                double underlyingPrice = (underlyingQuotex == null) ?
                    Double.NaN : underlyingQuotex.getValueFor("ls");

                return new PairPricing(option,
                        optionPrice, optionQuotex,
                        underlyingPrice, underlyingQuotex);
            }

            // For futures, return the main symbol quote:
            else if (factory.isFuture(instrument)) {
                double price = Double.NaN;
                QuoteModel quotex = priceOf(instrument);
                // The field order here matches DeviationCalculator.calculateFutures; the cache
                // compares these prices with the ones that method stored, so both orders must stay
                // in step.
                if (FrameManager.getInstance().isFrameOpen()) {
                    if (quotex != null) {
                        if (quotex.isTrading()) {
                            price = quotex.getValueFor("ls");
                        }
                        else {
                            price = quotex.getValueFor("st");
                            if (! quotex.isNumber(price)) {
                                price = quotex.getValueFor("ls");
                            }
                        }

                        if (! quotex.isNumber(price)) {
                            price = quotex.getValueFor("ps");
                        }
                    }
                }
                else {
                    if (quotex != null) {
                        price = quotex.getValueFor("st");
                        if (! quotex.isNumber(price)) {
                            price = quotex.getValueFor("ps");
                        }
                    }
                }

                return new SingleContractPricing(instrument, price, quotex);
            }
            else {
                // Strategies and other types have no price set.
                return null;
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                "PTR - create prices set for: " + instrument);
            return null;
        }
    }

    /**
     * The current quote of the contract.
     */
    private QuoteModel priceOf(Contract contract) {
        return priceProvider.getQuote(contract);
    }

    /**
     * Clears entries older than one minute.
     */
    final void onTimer() {
        // Drops entries not used during the last minute.
        clearExpired(System.currentTimeMillis() - 60 * 1000);
    }

    /**
     * @param colletionExpired entries not used since this time are removed
     */
    private void clearExpired(long colletionExpired) {
        try {
            // Recorded before eviction; packCache measures its window from these.
            this.cutoffTime = colletionExpired;
            lastPackTime = System.currentTimeMillis();

            // Make a copy of all the structures in the cache:
            ObjectList elements;

            // Deny client access while cloning:
            synchronized (entries) {
                // The bucket list is copied under the map lock, so eviction below does not block
                // lookups on other keys.
                elements = new ObjectList(entries.size());
                elements.addAll(entries.values().iterator());
            }

            // Release client access while disposing old structures:
            synchronized (this) {
                int releasedItems = 0;
                int totalItems = 0;
                int presentItems = 0;
                ContractCache toDelete;
                // Go through all the structures:
                for (int i = 0; i < elements.size(); ++i) {
                    toDelete = (ContractCache) elements.get(i);

                    // Each bucket is locked on its own, the same lock fetchFromCache takes.
                    synchronized(toDelete) {
                        totalItems += toDelete.size();
                        releasedItems += toDelete.evictExpired(
                                colletionExpired);
                        presentItems += toDelete.size();
                    }
                }

                // Rebuilt from the surviving entries, which resets any drift in the running count.
                // Emptied buckets stay in the map and still count toward the soft limit.
                entryCount = presentItems;

                elements.release();

                if (releasedItems > 0) {
                    DebugLogger.archiveLog("PTR - clear expired from cache: " +
                        releasedItems + " / " + totalItems);
                    DebugLogger.archiveLog(
                        "PTR - incidence in cache: " + cacheHits +
                        ", regularory incidence: " + recentHits +
                        ", inserted: " + insertCount + ", discarded:" +
                            discardCount);
                }
                // Statistics cover one clean-up interval; they are reset even when nothing was
                // logged.
                discardCount = 0;
                insertCount = 0;
                recentHits = 0;
                cacheHits = 0;
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                "PTR - clear expired from cache");
        }
    }
}
