package CVS.A.stock;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.quotes.BidAskMode;
import CVS.quotes.DataSource2;
import CVS.util.ConsoleLogger;
import CVS.util.StringBuilderPool;

import java.util.Objects;

/**
 * Encapsulates all the stock quotes for the specified stock symbol.
 */
class SymbolSubscription extends LifecycleObject
{
    /**
     * The contract associated with the subscription.
     */
    Contract contract;

    /**
     * The object to store and represent the Quote state for this Contract.
     */
    StockSubscription quote;

    /**
     * Number of trade subscribers; refresh covers this contract while either count is above zero.
     */
    private int tradeCount; // = 0;

    private int bidAskCount; // = 0;

    final YahooDataProvider owner;

    public SymbolSubscription(YahooDataProvider owner, Contract c, DataSource2 dataSource)
    {
        this.owner = Objects.requireNonNull(owner);

        contract = c;

        quote = new StockSubscription(c, dataSource);

        tradeCount = 0;

        bidAskCount = 0;
    }

    /**
     * Both counters start at zero in a copy, so a clone never holds subscribers.
     */
    public SymbolSubscription(YahooDataProvider owner, SymbolSubscription source)
    {
        this.owner = Objects.requireNonNull(owner);

        contract = source.contract;

        quote = new StockSubscription(source.quote);

        // The below values are not copied to the cloned object, so we need to ensure they are initialized to defaults.

        tradeCount = 0;

        bidAskCount = 0;
    }

    @Override
    public void release()
    {
        // Repeated calls release the quote only once.
        if (isReleased2()) {
            return;
        }

        quote.release();

        super.release();
    }

    /**
     * Clones the current object. The subscriber counters are not copied.
     */
    @Override
    public Object clone()
    {
        return new SymbolSubscription(owner, this);
    }

    public void addTradeSubscriber()
    {
        // At least 1 after an add, even if the count wrapped past Integer.MAX_VALUE.
        tradeCount = Math.max(1, tradeCount + 1);

        logState();
    }

    public void removeTradeSubscriber()
    {
        // Floors at zero, so extra unregisters cannot leave a negative count that later adds would
        // have to cancel.
        tradeCount = Math.max(0, tradeCount - 1);

        logState();
    }

    public void addBidAskSubscriber()
    {
        bidAskCount = Math.max(1, bidAskCount + 1);

        logState();
    }

    public void removeBidAskSubscriber()
    {
        bidAskCount = Math.max(0, bidAskCount - 1);

        logState();
    }

    private void logState()
    {
        StringBuilder strBufy = StringBuilderPool.borrow();

        strBufy.append("[..........]YHOO-DS:");
        strBufy.append(contract);
        strBufy.append(" TD=");
        strBufy.append(tradeCount);
        strBufy.append(" BA=");
        strBufy.append(bidAskCount);

        ConsoleLogger.println(strBufy.toString());

        StringBuilderPool.recycle(strBufy);
    }

    public boolean isSubscribed(BidAskMode bidAskMode)
    {
        // Trade quotes count as subscribed when either kind of subscriber exists. Other modes are
        // never subscribed.
        if (bidAskMode == BidAskMode.NO_BID_ASK) {
            return (tradeCount > 0 || bidAskCount > 0);
        }

        if (bidAskMode == BidAskMode.TOP_BID_ASK) {
            return bidAskCount > 0;
        }

        return false;
    }

}
