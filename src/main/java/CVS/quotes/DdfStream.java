/*
 * Keeps one instrument's offline quote data source together with two counters, trade depth and
 * bid/ask, that callers raise and lower. Every counter change writes a one-line state message to
 * the console log. release tears down the data source once. clone builds a new stream whose data
 * source is copied from this one's, with both counters back at zero.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.StockInstrument;
import CVS.util.ConsoleLogger;
import CVS.util.StringBuilderPool;

import java.util.Objects;

class DdfStream extends LifecycleObject {

    /**
     * Required non-null by both constructors; it is passed on unchanged when cloning.
     */
    final DdfDataProvider manager;
    private StockInstrument symbol;
    OfflineQuoteDataSource dataSet;
    private int tradeDepth;
    private int bidAskCount;

    public DdfStream(DdfDataProvider manager, StockInstrument symbol) {

        this.manager = Objects.requireNonNull(manager);
        this.symbol = symbol;

        this.dataSet = new OfflineQuoteDataSource(symbol);

        this.tradeDepth = 0;
        this.bidAskCount = 0;
    }

    public DdfStream(DdfDataProvider manager, DdfStream stream) {
        this.manager = Objects.requireNonNull(manager);
        this.dataSet = new OfflineQuoteDataSource(stream.dataSet);

        this.tradeDepth = 0;
        this.bidAskCount = 0;
    }

    public void release() {
        // The guard makes a second release a no-op, so the data source is released only once.
        if(isReleased2())
            return;

        dataSet.release();
        super.release();
    }

    public StockInstrument getSymbol() {
        return this.symbol;
    }

    public Object clone() {
        return new DdfStream(this.manager, this);
    }

    public OfflineQuoteDataSource getDataSet() {
        return dataSet;
    }

    public void incrementTradeDepth() {
        // Floors at 1 rather than just adding, so a sum that overflows past Integer.MAX_VALUE into
        // a negative value becomes 1; otherwise 0 becomes 1 and 4 becomes 5.
        this.tradeDepth = Math.max(1, this.tradeDepth + 1);
        this.logState();
    }

    public void decrementTradeDepth() {
        // Never drops below zero: decrementing at 0 gives max(0, -1) = 0, so extra decrements are
        // absorbed.
        this.tradeDepth = Math.max(0, this.tradeDepth - 1);
        this.logState();
    }

    public int getTradeDepth() {
        return this.tradeDepth;
    }

    public ObservableDataSet getSubscription() {
        return null;
    }

    public void incrementBidAsk() {
        this.bidAskCount = Math.max(1, this.bidAskCount + 1);
        this.logState();
    }

    public void decrementBidAsk() {
        this.bidAskCount = Math.max(0, this.bidAskCount - 1);
        this.logState();
    }

    public int getBidAskCount() {
        return this.bidAskCount;
    }

    private void logState() {
        // The builder comes from a shared pool and must be recycled after printing; with trade
        // depth 2 and bid/ask 0 the line is "EQT-DDF-DS:" plus the symbol's string form, then "
        // TD=2 BA=0".
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append("EQT-DDF-DS:");
        sb.append(this.symbol);
        sb.append(" TD=");
        sb.append(this.tradeDepth);
        sb.append(" BA=");
        sb.append(this.bidAskCount);
        ConsoleLogger.println(sb.toString());
        StringBuilderPool.recycle(sb);
    }
}
