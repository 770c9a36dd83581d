package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.StockInstrument;
import CVS.util.ConsoleLogger;
import CVS.util.StringBuilderPool;

import java.util.Objects;

/**
 * The quote feed and the bid/ask feed of one stock, with the two use counters of the equity
 * provider: topDepth counts every registration, bidAsk only the TOP_BID_ASK ones. Neither counter
 * goes below zero.
 */
class CvsEqtSubscription extends LifecycleObject {
    final EqtQuoteProvider owner;
    private StockInstrument contract;
    SnapshotList feed;
    ResettableCursor bidAskFeed;
    private int topDepth;
    private int bidAsk;

    CvsEqtSubscription(EqtQuoteProvider owner, StockInstrument contract) {
        this.owner = Objects.requireNonNull(owner);
        this.contract = contract;
        this.feed = new SnapshotList(contract);
        this.bidAskFeed = new ResettableCursor(contract);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        feed.release();
        bidAskFeed.release();
        super.release();
    }

    public MarketDepthFeed getQuoteFeed() {
        return feed;
    }

    public ObservableDataSet getDepthHandler() {
        return bidAskFeed;
    }

    public int getTopDepth() {
        return topDepth;
    }

    public int getBidAsk() {
        return bidAsk;
    }

    public void incrementTopDepth() {
        int old = topDepth;
        topDepth = Math.max(1, topDepth + 1);
        logCounts(old, bidAsk);
    }

    public void decrementTopDepth() {
        int old = topDepth;
        topDepth = Math.max(0, topDepth - 1);
        logCounts(old, bidAsk);
    }

    public void incrementBidAsk() {
        int old = bidAsk;
        bidAsk = Math.max(1, bidAsk + 1);
        logCounts(topDepth, old);
    }

    public void decrementBidAsk() {
        int old = bidAsk;
        bidAsk = Math.max(0, bidAsk - 1);
        logCounts(topDepth, old);
    }

    /**
     * Logs both counters, marking the one that moved with '+' or '-'.
     */
    private void logCounts(int oldTopDepth, int oldBidAsk) {
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append("[..........]EQT-CVS-DS: ").append(contract).append(" (");
        if (oldTopDepth != topDepth) {
            sb.append(oldTopDepth < topDepth ? '+' : '-');
        }
        sb.append("TD=").append(topDepth).append(", ");
        if (oldBidAsk != bidAsk) {
            sb.append(oldBidAsk < bidAsk ? '+' : '-');
        }
        sb.append("BA=").append(bidAsk).append(')');
        ConsoleLogger.println(sb.toString());
        StringBuilderPool.recycle(sb);
    }
}
