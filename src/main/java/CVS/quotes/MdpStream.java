/*
 * Keeps one instrument's quote ladder and quote book, both built from the same DataSource2,
 * together with trade-depth and bid/ask counters that callers raise and lower. Each counter change
 * prints the symbol and both counts to the console log. release frees the ladder, then the quote
 * book, then the base object. clone yields a stream whose ladder and book are copied from this
 * one, with counters reset.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.StockInstrument;
import CVS.util.ConsoleLogger;
import CVS.util.StringBuilderPool;

import java.util.Objects;

class MdpStream extends LifecycleObject {

    final StockDataProvider owner;
    private StockInstrument symbol;
    QuoteDataSource2 ladder;
    private QuoteBookNode quotes;
    private int tradeDepth;
    private int bidAskCount;

    public MdpStream(StockDataProvider owner, StockInstrument symbol, DataSource2 source) {
        // Owner must be non-null; it is passed on unchanged to clones.
        this.owner = Objects.requireNonNull(owner);

        this.symbol = symbol;

        this.ladder = new QuoteDataSource2(symbol, source);
        this.quotes = new QuoteBookNode(symbol, source);

        this.tradeDepth = 0;
        this.bidAskCount = 0;
    }

    /**
     * The copy builds its own ladder and quote book from the source's and resets both counters.
     * The symbol field is copied from the source, so a clone reports the same symbol.
     */
    public MdpStream(StockDataProvider owner, MdpStream stream) {
        this.owner = Objects.requireNonNull(owner);

        this.symbol = stream.symbol;

        this.ladder = new QuoteDataSource2(stream.ladder);
        this.quotes = new QuoteBookNode(stream.quotes);

        this.tradeDepth = 0;
        this.bidAskCount = 0;
    }

    public void release() {
        // Returns early on repeat calls, so the ladder and the book are each released only once.
        if(isReleased2())
            return;

        ladder.release();
        quotes.release();
        super.release();
    }

    public StockInstrument getSymbol() {
        return this.symbol;
    }

    public Object clone() {
        return new MdpStream(this.owner, this);
    }

    public QuoteDataSource2 getLadder() {
        return ladder;
    }

    public void incrementTradeDepth() {
        // max(1, n + 1) turns an overflowed negative sum back into 1; otherwise 3 becomes 4.
        this.tradeDepth = Math.max(1, this.tradeDepth + 1);
        this.logState();
    }

    public void decrementTradeDepth() {
        // Clamped at 0, so a decrement at 0 leaves 0 instead of going negative.
        this.tradeDepth = Math.max(0, this.tradeDepth - 1);
        this.logState();
    }

    public int getTradeDepth() {
        return this.tradeDepth;
    }

    public QuoteBookNode getQuotes() {
        return quotes;
    }

    public void incrementBidAsk() {
        // Same clamping as the trade-depth counter: never below 1 after an increment.
        this.bidAskCount = Math.max(1, this.bidAskCount + 1);
        this.logState();
    }

    public void decrementBidAsk() {
        // Floors at 0 like decrementTradeDepth.
        this.bidAskCount = Math.max(0, this.bidAskCount - 1);
        this.logState();
    }

    public int getBidAskCount() {
        return this.bidAskCount;
    }

    private void logState() {
        // The pooled builder must be handed back after use; the line is "[..........]EQT-MDP-DS:"
        // followed by the symbol, then " TD=" and " BA=" with the two counts.
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append("[..........]EQT-MDP-DS:");
        sb.append(this.symbol);
        sb.append(" TD=");
        sb.append(this.tradeDepth);
        sb.append(" BA=");
        sb.append(this.bidAskCount);
        ConsoleLogger.println(sb.toString());
        StringBuilderPool.recycle(sb);
    }
}
