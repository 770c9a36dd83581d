/*
 * Holds OptionQuotes per commodity contract in a Hashtable and mirrors the keys in a CommodityList
 * so they can be read in sorted order by position. putQuote, removeQuote and getCode change both
 * structures together to keep them in step.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.ComContract;
import CVS.util.ErrorReporter;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Caches quote models indexed by commodity.
 */
public class QuoteCache extends LifecycleObject {

    private Hashtable quotesByCommodity;
    private CommodityList commodityIndex;

    QuoteCache() {
        commodityIndex = new CommodityList(this);
        quotesByCommodity = new Hashtable();
    }

    QuoteCache(int initialCapacity) {
        commodityIndex = new CommodityList(this, initialCapacity);
        quotesByCommodity = new Hashtable(initialCapacity);
    }

    @Override
    protected void release() {
        if (isReleased2()) return;
        quotesByCommodity.clear();
        commodityIndex.release();
        super.release();
    }

    public CommodityList getState() {
        return commodityIndex;
    }

    Iterator onStart() {
        return quotesByCommodity.values().iterator();
    }

    void putQuote(ComContract contract, OptionQuotes quotes) {
        // A null contract or null quotes is ignored, and neither structure changes.
        if (contract == null || quotes == null) return;
        quotesByCommodity.put(contract, quotes);
        commodityIndex.addCommodity(contract);
    }

    /**
     * Copies every commodity listed in other together with its quote; putQuote skips commodities
     * with no quote in other, and an exception stops the copy, keeps what was already copied and
     * is reported.
     */
    void copyFrom(QuoteCache other) {
        if (other == null || other == this) return;
        try {
            CommodityList oc = other.getState();
            int count = oc.size();
            for (int i = 0; i < count; i++) {
                ComContract ct = oc.getCommodity(i);
                putQuote(ct, other.getQuote(ct));
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "COM - commodity quotes set - put");
        }
    }

    public OptionQuotes getQuote(ComContract contract) {
        return (OptionQuotes) quotesByCommodity.get(contract);
    }

    OptionQuotes removeQuote(ComContract contract) {
        commodityIndex.removeCommodity(contract);
        return (OptionQuotes) quotesByCommodity.remove(contract);
    }

    /**
     * Empties both the map and the index.
     */
    void getCode() {
        quotesByCommodity.clear();
        commodityIndex.clearCommodities();
    }
}
