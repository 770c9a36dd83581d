/*
 * Per-contract market data state for an owning CommodityMarketData. It holds a trading data set, a
 * book subscription, and two counts for trade depth and bid/ask use. Each change to a count is
 * logged to the console along with both current values. The copy constructor and clone copy both
 * data sets from another state but restart the counts at zero.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.ComContract;
import CVS.util.ConsoleLogger;
import CVS.util.StringBuilderPool;

import java.util.Objects;

class DataSourceState extends LifecycleObject {
    private ComContract contract;
    QuoteDataSet2 tradingData;
    private BondQuoteSubscription bookState;
    private int tradeDepth;
    private int baCount;
    final CommodityMarketData owner;

    public DataSourceState(CommodityMarketData owner, ComContract contract, DataSource2 source) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.contract = contract;
        this.tradingData = new QuoteDataSet2(contract, source);
        this.bookState = new BondQuoteSubscription(contract, source);
        this.tradeDepth = 0;
        this.baCount = 0;
    }

    public DataSourceState(CommodityMarketData owner, DataSourceState other) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.contract = other.contract;
        this.tradingData = new QuoteDataSet2(other.tradingData);
        this.bookState = new BondQuoteSubscription(other.bookState);
        this.tradeDepth = 0;
        this.baCount = 0;
    }

    @Override
    public void release() {
        // Releases both owned data sets once; a second call does nothing.
        if (!this.isReleased2()) {
            this.tradingData.release();
            this.bookState.release();
            super.release();
        }
    }

    public ComContract getContract() {
        return this.contract;
    }

    @Override
    public Object clone() {
        return new DataSourceState(this.owner, this);
    }

    public QuoteDataSet2 getTradingData() {
        return this.tradingData;
    }

    public void incrementTradeDepth() {
        // Math.max(1, ...) keeps the count positive if adding one wraps past Integer.MAX_VALUE
        // into a negative number; the result is then 1.
        this.tradeDepth = Math.max(1, this.tradeDepth + 1);
        this.logState();
    }

    public void decrementTradeDepth() {
        // The count floors at zero, so an extra decrement on 0 stays 0 instead of going negative.
        this.tradeDepth = Math.max(0, this.tradeDepth - 1);
        this.logState();
    }

    public int getTradeDepth() {
        return this.tradeDepth;
    }

    public BondQuoteSubscription getBookState() {
        return this.bookState;
    }

    public void incrementBaCount() {
        this.baCount = Math.max(1, this.baCount + 1);
        this.logState();
    }

    public void decrementBaCount() {
        this.baCount = Math.max(0, this.baCount - 1);
        this.logState();
    }

    public int getBaCount() {
        return this.baCount;
    }

    private void logState() {
        // The pooled builder is handed back only after toString has copied its text.
        StringBuilder builder = StringBuilderPool.borrow();
        builder.append("[..........]COM-MDP-DS: ");
        builder.append(this.contract);
        builder.append(" TD=");
        builder.append(this.tradeDepth);
        builder.append(" BA=");
        builder.append(this.baCount);
        ConsoleLogger.println(builder.toString());
        StringBuilderPool.recycle(builder);
    }
}
