package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.ComContract;
import CVS.util.ConsoleLogger;
import CVS.util.StringBuilderPool;

import java.util.Objects;

/**
 * A subscription to live quote and times-and-sales data feeds.
 */
class Subscription extends LifecycleObject
{
    public Subscription(CommodityQuotesProvider owner, ComContract c)
    {
        // Only checked for null, then stored.
        Objects.requireNonNull(owner);
        
        this.owner = owner;
        instrument = c;
        quoteData  = new LevelOneQuote(c);
        tradeData  = new CommodityQuoteSource(c);
        topCount   = 0;
        fullCount  = 0;
    }
    /**
     * The copy builds new feeds from m's feeds but starts with both counts at zero.
     */
    public Subscription(CommodityQuotesProvider owner, Subscription m)
    {
        Objects.requireNonNull(owner);
        
        this.owner = owner;
        instrument = m.instrument;
        quoteData  = new LevelOneQuote(m.quoteData);
        tradeData  = new CommodityQuoteSource(m.tradeData);
        topCount   = 0;
        fullCount  = 0;
    }

    // ------------------------------------------------------------------------

    /** Marks object as released */
    @Override
    public void release()
    {
        if (isReleased2())
        {
            return;
        }
        // Both feeds are released with this subscription. A clone has its own feed objects, built
        // in the copy constructor.
        quoteData.release();
        tradeData.release();
        super.release();
    }

    // ------------------------------------------------------------------------

    /** Hook: Cloning of meta data. */
    @Override public Object clone()
    {
        // A clone never inherits the reference counts.
        return new Subscription(owner, this);
    }

    // ------------------------------------------------------------------------


    /**
     * Gets quote data feed.
     * 
     * @return instrument quote data feed.
     */
    public MarketDepthFeed getQuote()
    {
        return quoteData;
    }

    /** Increment the reference count of top-of-book data or
     * activate the top-of-book data for the first time. 
     */
    public void addTop() 
    { 
        int n = topCount;
        // With max(1, …), a count that overflowed or went negative restarts at 1.
        topCount = Math.max(1, topCount + 1); 
        // The previous value is passed so logState can mark the direction of the change.
        logState(n, fullCount);
    }

    /** Decrement the reference count of top-of-book data. */
    public void removeTop() 
    { 
        int n = topCount;
        // Floors at 0, so a removal with no matching add leaves the count at 0 rather than
        // negative.
        topCount = Math.max(0, topCount - 1); 
        logState(n, fullCount);
    }

    /** Get the reference count of top-of-book data. */
    public int getTopCount() { return topCount; }

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    /**
     * Gets times-and-sale data feed.
     * 
     * @return instrument times-and-sales data feed.
     */
    public ObservableDataSet getTradeData()
    {
        return tradeData;
    }

    /** Increment the reference count of full-depth data or
     * activate the full-depth data for the first time. 
     */
    public void addFull() 
    { 
        int n = fullCount;
        fullCount = Math.max(1, fullCount + 1); 
        logState(topCount, n);
    }

    /** Decrement the reference count of full-depth data. */
    public void removeFull() 
    { 
        int n = fullCount;
        fullCount = Math.max(0, fullCount - 1); 
        logState(topCount, n);
    }

    /** Get the reference count of full-depth data. */
    public int getFullCount() { return fullCount; }

    // ------------------------------------------------------------------------

    private void logState(int n0, int n1)
    {
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append("[..........]COM-CVS-DS: ");
        sb.append(instrument);

        sb.append(" (");
        // '+' marks a count that rose, '-' one that fell, and nothing one that did not change. Top
        // going from 0 to 1 with full at 2 logs "(+TD=1, BA=2)".
        if (n0 < topCount)
        {
            sb.append('+');
        }
        else if (n0 > topCount)
        {
            sb.append('-');
        }
        sb.append("TD=");
        sb.append(topCount);
        sb.append(", ");
        if (n1 < fullCount)
        {
            sb.append('+');
        }
        else if (n1 > fullCount)
        {
            sb.append('-');
        }
        sb.append("BA=");
        sb.append(fullCount);
        sb.append(')');

        // The text is copied out before the builder goes back to the pool.
        ConsoleLogger.println(sb.toString());
        StringBuilderPool.recycle(sb);
    }

    // ------------------------------------------------------------------------
    
    final CommodityQuotesProvider owner;


    private ComContract instrument;
    LevelOneQuote quoteData;
    CommodityQuoteSource tradeData;
    
    private int topCount;
    private int fullCount;
}
