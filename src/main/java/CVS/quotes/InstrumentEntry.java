package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.ComContract;
import CVS.util.ConsoleLogger;
import CVS.util.StringBuilderPool;

import java.util.Objects;

/**
 * An auxiliary container class that holds the market depth
 * data feed and the reference counts for single traded instrument.
 */
class InstrumentEntry extends LifecycleObject
{
    /**
     * Gets the traded instrument of this entry.
     *
     * @return the instrument contract.
     */
    public ComContract getInstrument()
    {
        return instrument;
    }

    /**
     * Creates new market data container for given instrument.
     * 
     * @param instrument the traded instrument contract.
     * @param sourceType instrument symbol source type.
     */
    public InstrumentEntry(DataFeedManager owner, ComContract instrument, DataSource2 sourceType)
    {
        // Only checked for null, then stored.
        Objects.requireNonNull(owner);

        this.owner = owner;
        this.instrument = instrument;
        // The book is owned by this entry and released with it.
        book = new QuoteFeed(instrument, sourceType);
        topCount = 0;
        fullCount = 0;
    }
    
    /**
     * Creates a quote feed entry as a copy of given entry.
     *
     * @param owner the owning data feed manager.
     * @param e quote feed entry to copy.
     */
    public InstrumentEntry(DataFeedManager owner, InstrumentEntry e)
    {
        Objects.requireNonNull(owner);

        this.owner = owner;
        this.instrument = e.instrument;

        // The copy builds a new book from e's book but starts with zero counts.
        book = new QuoteFeed(e.book);
        topCount  = 0;
        fullCount = 0;
    }

    // ------------------------------------------------------------------------

    /**
     * <strong>Releases</strong> the entry.
     */
    @Override
    public void release()
    {
        // Makes a second release a no-op.
        if (isReleased2())
        {
            return;
        }
        
        book.release();
        
        super.release();
    }

    // ------------------------------------------------------------------------

    /**
     * Clones this entry to a copy.
     *
     * @return cloned copy of this entry.
     */
    @Override
    public Object clone()
    {
        // A clone shares the owner but never the reference counts.
        return new InstrumentEntry(owner, this);
    }

    // ------------------------------------------------------------------------

    /**
     * Gets the market depth data feed of this instrument.
     * 
     * @return bid-ask data feed.
     */
    public QuoteFeed getBook()
    {
        return book;
    }

    /** Increment the reference count of top-of-book data or
     * activate the top-of-book data for the first time. 
     */
    public void addTop() 
    { 
        // With max(1, …), an overflowed or negative count restarts at 1.
        topCount = Math.max(1, topCount + 1); 
        logState();
    }

    /** Decrement the reference count of top-of-book data. */
    public void removeTop() 
    { 
        // Floors at 0, so unmatched removals leave the count at 0.
        topCount = Math.max(0, topCount - 1); 
        logState();
    }

    /** Get the reference count of top-of-book data. */
    public int getTopCount() { return topCount; }

    /**
     * Gets live updates data feed; this entry has none.
     * 
     * @return always null.
     */
    public ObservableDataSet getTopData()
    {
        return null;
    }

    /** Increment the reference count of full-depth data or
     * activate the full-depth data for the first time. 
     */
    public void addFull() 
    { 
        fullCount = Math.max(1, fullCount + 1); 
        logState();
    }

    /** Decrement the reference count of full-depth data. */
    public void removeFull() 
    { 
        fullCount = Math.max(0, fullCount - 1); 
        logState();
    }


    // ------------------------------------------------------------------------

    private void logState()
    {
        // Logs the current counts after every change. With both counts at 1 the line ends in "
        // TD=1 BA=1".
        StringBuilder log = StringBuilderPool.borrow();
        log.append("[]COM-CVS-DS:");
        log.append(instrument);
        log.append(" TD="); log.append(topCount);
        log.append(" BA="); log.append(fullCount);
        // The text is copied out before the builder goes back to the pool.
        ConsoleLogger.println(log.toString());
        StringBuilderPool.recycle(log);
    }

    // ------------------------------------------------------------------------
    
    final DataFeedManager owner;

    // Current commodity instrument managed by this entry.
    private ComContract instrument;

    // Reference count of top-of-book and full-depth quote feeds.
    private int topCount;
    private int fullCount;
    
    // Real-time quote data containers.
    QuoteFeed book;
}
