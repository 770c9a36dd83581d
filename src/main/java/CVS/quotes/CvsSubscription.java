package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.Strategy;

import java.util.Objects;

/**
 * The subscription that StrategyQuotesProvider2 shares per strategy: the quote and bid/ask data
 * sets, with two reference counts, topDepth (every holder) and bidAsk (TOP_BID_ASK holders).
 */
class CvsSubscription extends LifecycleObject {

    final StrategyQuotesProvider2 owner;
    final QuoteDataSet3 quoteFeed;
    final PriceBidAskModel depthHandler;
    private int topDepth;
    private int bidAsk;

    public CvsSubscription(StrategyQuotesProvider2 owner, Strategy strategy) {
        this.owner = Objects.requireNonNull(owner);
        this.quoteFeed = new QuoteDataSet3(strategy);
        this.depthHandler = new PriceBidAskModel(strategy);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        quoteFeed.release();
        depthHandler.release();
        super.release();
    }

    public MarketDepthFeed getQuoteFeed() {
        return quoteFeed;
    }

    public ObservableDataSet getDepthHandler() {
        return depthHandler;
    }

    public void incrementTopDepth() {
        topDepth++;
    }

    /**
     * Counts never go below 0.
     */
    public void decrementTopDepth() {
        topDepth = Math.max(0, topDepth - 1);
    }

    public int getTopDepth() {
        return topDepth;
    }

    public void incrementBidAsk() {
        bidAsk++;
    }

    public void decrementBidAsk() {
        bidAsk = Math.max(0, bidAsk - 1);
    }

    public int getBidAsk() {
        return bidAsk;
    }
}
