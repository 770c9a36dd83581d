/*
 * Bundles, for one source and contract, a snapshot list and a bid/ask cursor with two usage
 * counters for trade and bid/ask depth. Each counter change prints a console line showing the new
 * counts and which one moved. release frees both quote objects. A copy gets its own copies of them
 * but starts with both counters at zero.
 */
package CVS.quotes;

import CVS.contract.StockInstrument;

class TrackedDataSource extends CVS.LifecycleObject {
    private StockInstrument contract;
    private DataSource2 dataSource;
    private SnapshotList quoteList;
    private ResettableCursor cursor;

    /**
     * Neither counter goes below 0, and an increment always leaves a counter at 1 or more.
     */
    private int tradeDepth, bidAskDepth;

    public TrackedDataSource(DataSource2 source, StockInstrument contract) {
        this.contract = contract;
        dataSource = source;
        quoteList = new SnapshotList(contract);
        cursor = new ResettableCursor(contract);

        tradeDepth = 0;
        bidAskDepth = 0;
    }

    public TrackedDataSource(TrackedDataSource source) {
        dataSource = source.dataSource;
        contract = source.contract;
        quoteList = new SnapshotList(source.quoteList);
        cursor = new ResettableCursor(source.cursor);

        tradeDepth = 0;
        bidAskDepth = 0;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        quoteList.release();
        cursor.release();
        super.release();
    }

    @Override
    public Object clone() {
        return new TrackedDataSource(this);
    }

    /**
     * Returns the same object as getQuoteList, typed as a depth feed.
     */
    public MarketDepthFeed getReader() {
        return quoteList;
    }

    public SnapshotList getQuoteList() {
        return quoteList;
    }

    public void incrementTradeDepth() {
        int old = tradeDepth;
        // Math.max keeps the result at least 1 even if the sum overflows: from Integer.MAX_VALUE
        // the sum wraps negative, so the counter becomes 1.
        tradeDepth = Math.max(1, tradeDepth + 1);
        logState(old, bidAskDepth);
    }

    public void decrementTradeDepth() {
        int old = tradeDepth;
        // Decrementing at 0 stays at 0, so unmatched decrements never make the count negative.
        tradeDepth = Math.max(0, tradeDepth - 1);
        logState(old, bidAskDepth);
    }

    public int getTradeDepth() {
        return tradeDepth;
    }

    /**
     * getCursor and getCursorNode return the same object under two types.
     */
    public ObservableDataSet getCursor() {
        return cursor;
    }

    public ResettableCursor getCursorNode() {
        return cursor;
    }

    public void incrementBidAskDepth() {
        int old = bidAskDepth;
        bidAskDepth = Math.max(1, bidAskDepth + 1);
        logState(tradeDepth, old);
    }

    public void decrementBidAskDepth() {
        int old = bidAskDepth;
        bidAskDepth = Math.max(0, bidAskDepth - 1);
        logState(tradeDepth, old);
    }

    public int getBidAskDepth() {
        return bidAskDepth;
    }

    /**
     * Marks each counter with + or - if it rose or fell from its old value; a trade increment from
     * zero prints (+TD=1, BA=0). The builder goes back to the pool after printing.
     */
    private void logState(int oldTradeDepth, int oldBidAskDepth) {
        StringBuilder buffer = CVS.util.StringBuilderPool.borrow();

        buffer.append("[..........]EQT-" + dataSource + "-DS: ");
        buffer.append(contract);
        buffer.append(" (");

        if (oldTradeDepth < tradeDepth) {
            buffer.append('+');
        } else if (oldTradeDepth > tradeDepth) {
            buffer.append('-');
        }

        buffer.append("TD=");
        buffer.append(tradeDepth);
        buffer.append(", ");

        if (oldBidAskDepth < bidAskDepth) {
            buffer.append('+');
        } else if (oldBidAskDepth > bidAskDepth) {
            buffer.append('-');
        }

        buffer.append("BA=");
        buffer.append(bidAskDepth);
        buffer.append(')');

        CVS.util.ConsoleLogger.println(buffer.toString());
        CVS.util.StringBuilderPool.recycle(buffer);
    }
}
