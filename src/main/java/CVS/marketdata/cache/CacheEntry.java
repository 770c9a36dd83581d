/*
 * Holds two market data sets for one contract: a TradeSummary served as the no-bid-ask feed and a
 * BidAskQuote served as the top-bid-ask set. Each set has its own reference count.
 * SubscriptionCache creates entries, raises and lowers both counts as contracts are registered and
 * unregistered, and reads the counts to decide when to drop an entry. Every count change is
 * printed to the console together with the contract.
 */
package CVS.marketdata.cache;

import CVS.LifecycleObject;
import CVS.contract.ComContract;
import CVS.quotes.ObservableDataSet;
import CVS.quotes.MarketDepthFeed;
import CVS.util.ConsoleLogger;

import java.util.Objects;

class CacheEntry extends LifecycleObject {
    private ComContract key;
    TradeSummary noBidAskData;
    BidAskQuote topBidAskData;
    /**
     * Counts never go below zero, and an add always leaves a count of at least one.
     */
    private int noBidAskRefs;
    private int topBidAskRefs;
    final SubscriptionCache owner;

    public CacheEntry(SubscriptionCache owner, ComContract contract) {
        this.owner = Objects.requireNonNull(owner);
        this.key = contract;
        this.noBidAskData = new TradeSummary(contract);
        this.topBidAskData = new BidAskQuote(contract);
        this.noBidAskRefs = 0;
        this.topBidAskRefs = 0;
    }

    /**
     * Used by clone: new data sets are built from the source entry's sets and both counts start at
     * zero, so a clone holds no references of its own.
     */
    public CacheEntry(SubscriptionCache owner, CacheEntry data) {
        this.owner = Objects.requireNonNull(owner);
        this.noBidAskData = new TradeSummary(data.noBidAskData);
        this.topBidAskData = new BidAskQuote(data.topBidAskData);
        this.noBidAskRefs = 0;
        this.topBidAskRefs = 0;
    }

    @Override
    public void release() {
        // A second release returns here, so the data sets are released only once.
        if (this.isReleased2()) {
            return;
        }

        this.noBidAskData.release();
        this.topBidAskData.release();
        super.release();
    }

    @Override
    public Object clone() {
        return new CacheEntry(this.owner, this);
    }

    public MarketDepthFeed getNoBidAsk() {
        return this.noBidAskData;
    }

    public void addNoBidAskRef() {
        // Math.max keeps the result at least 1: from 0 it becomes 1, and if adding 1 to
        // Integer.MAX_VALUE wraps to a negative value, the count becomes 1.
        this.noBidAskRefs = Math.max(1, this.noBidAskRefs + 1);
        this.logState();
    }

    public void removeNoBidAskRef() {
        // Floored at zero, so removing from a count of 0 leaves 0 instead of going negative.
        this.noBidAskRefs = Math.max(0, this.noBidAskRefs - 1);
        this.logState();
    }

    public int getNoBidAskRefs() {
        return this.noBidAskRefs;
    }

    public ObservableDataSet getTopBidAsk() {
        return this.topBidAskData;
    }

    public void addTopBidAskRef() {
        this.topBidAskRefs = Math.max(1, this.topBidAskRefs + 1);
        this.logState();
    }

    public void removeTopBidAskRef() {
        this.topBidAskRefs = Math.max(0, this.topBidAskRefs - 1);
        this.logState();
    }

    public int getTopBidAskRefs() {
        return this.topBidAskRefs;
    }

    private void logState() {
        ConsoleLogger.println("COM-TT-DS:" + this.key + " TD=" + this.noBidAskRefs + ", BA=" + this.topBidAskRefs);
    }
}
