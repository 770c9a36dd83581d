/*
 * Holds one contract's two market data states, a depth book and a top-of-book bid/ask, together
 * with two reference counts that MarketDataCache2 raises when callers register the contract and
 * lowers when they unregister it. The owning cache evicts the entry when the plain subscriber
 * count reaches zero. release releases both states once.
 */
package CVS.marketdata.cache;

import CVS.LifecycleObject;
import CVS.contract.Strategy;
import CVS.quotes.MarketDepthFeed;
import CVS.quotes.ObservableDataSet;
import CVS.util.ConsoleLogger;

import java.util.Objects;

class CacheEntry2 extends LifecycleObject {
    private Strategy contract;
    TradeSummaryState depthBook;
    BidAskState topBidAsk;
    private int subscriberCount, bidAskSubscriberCount;
    final MarketDataCache2 owner;

    public CacheEntry2(MarketDataCache2 owner, Strategy contract) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.contract = contract;
        this.depthBook = new TradeSummaryState(contract);
        this.topBidAsk = new BidAskState(contract);
        this.subscriberCount = 0;
        this.bidAskSubscriberCount = 0;
    }

    /**
     * Builds fresh states from the source entry's states, and starts both counts at zero, so a
     * clone carries no subscribers of its own.
     */
    public CacheEntry2(MarketDataCache2 owner, CacheEntry2 c) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.depthBook = new TradeSummaryState(c.depthBook);
        this.topBidAsk = new BidAskState(c.topBidAsk);
        this.subscriberCount = 0;
        this.bidAskSubscriberCount = 0;
    }

    @Override
    public void release() {
        // A second release returns here, so the states are released only once.
        if (isReleased2()) {
            return;
        }
        depthBook.release();
        topBidAsk.release();
        super.release();
    }

    @Override
    public Object clone() {
        return new CacheEntry2(owner, this);
    }

    public MarketDepthFeed getBook() {
        return this.depthBook;
    }

    public void addSubscriber() {
        // Each registration adds one: 0 becomes 1 and 3 becomes 4. If the sum wraps past
        // Integer.MAX_VALUE to a negative value, Math.max brings it back to 1.
        this.subscriberCount = Math.max(1, this.subscriberCount + 1);
        logState();
    }

    public void removeSubscriber() {
        // The count never drops below zero. Removing from 0 leaves 0, so an extra unregister
        // cannot push the count negative.
        this.subscriberCount = Math.max(0, this.subscriberCount - 1);
        logState();
    }

    public int getSubscriberCount() {
        return this.subscriberCount;
    }

    public ObservableDataSet getTopBidAsk() {
        return this.topBidAsk;
    }

    public void addBidAskSubscriber() {
        this.bidAskSubscriberCount = Math.max(1, this.bidAskSubscriberCount + 1);
        logState();
    }

    public void removeBidAskSubscriber() {
        this.bidAskSubscriberCount = Math.max(0, this.bidAskSubscriberCount - 1);
        logState();
    }

    public int getBidAskSubscriberCount() {
        return this.bidAskSubscriberCount;
    }

    private void logState() {
        ConsoleLogger.println("STR-TT-DS:" + contract + " TD=" + this.subscriberCount + ", BA=" + bidAskSubscriberCount);
    }
}
