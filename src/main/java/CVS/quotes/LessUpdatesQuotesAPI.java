package CVS.quotes;

import CVS.CVSApplication;
import CVS.collections.NullSafeHashtable;
import CVS.contract.Contract;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Collection;

/**
 * This component allows map quote objects to proxy-clones for
 * throttling the frequence of updates distributed by the proxies.
 */
public class LessUpdatesQuotesAPI extends EventSourceBase
{
    private NullSafeHashtable quoteCache;
    /**
     * Fixed at construction from the GUI mode.
     */
    private boolean logEnabled = CVSApplication.isGuiMode();

    protected LessUpdatesQuotesAPI()
    {
        super("LessUpdatesQuotesAPI");
        quoteCache = new NullSafeHashtable();
    }

    /**
     * Release this object.
     */
    @Override
    protected synchronized void release()
    {
        if (isReleased2()) {
            return;
        }

        java.util.Iterator iterator = quoteCache.values().iterator();
        while(iterator.hasNext()) {
            ((LessUpdatesQuote)iterator.next()).release();
        }
        quoteCache.clear();

        super.release();
    }

    /**
     * Request for LessUpdatesQuote for given contract and given level.
     * <p>
     * This function returns NULL when no quote is available for the
     * contract and the LessUpdatesQuote can't be created.
     * @param contract the contract to subscribe
     * @param level the quote level
     * @return LessUpdatesQuote for which updates to be distributed less
     * often than for underlying QuoteModel.
     */
    public synchronized QuoteModel subscribe(Contract contract, BidAskMode level)
    {
        if (isReleased2()) {
            return null;
        }

        if (logEnabled) {
            StringBuilder message = StringBuilderPool.borrow();
            message.append("[.....]LUP:@");
            message.append(level);
            message.append(" registering contract:");
            message.append(contract);
            ConsoleLogger.println(message.toString());
            StringBuilderPool.recycle(message);
        }

        //get underlying quote from QuoteHandler
        final QuoteModel quote = 
            ServiceLocator.getInstance().getQuoteHandler().resolveQuote(contract, level);

        //get LessUpdatesQuote from cache
        String key = contract.getName();
        LessUpdatesQuote lessUpdatesQuote = (LessUpdatesQuote)quoteCache.get(key);
        // With no cached proxy and no quote from the handler, the result is null.
        if(lessUpdatesQuote == null && quote != null) {
            lessUpdatesQuote = new LessUpdatesQuote(quote);
            quoteCache.put(key, lessUpdatesQuote);
        }

        if(lessUpdatesQuote != null) {
            lessUpdatesQuote.increaseLevelRef(level);
        }

        return lessUpdatesQuote;
    }

    public synchronized void unsubscribe(final Contract contract, final BidAskMode level)
    {
        if (isReleased2()) {
            return;
        }

        if (logEnabled) {
            StringBuilder message = StringBuilderPool.borrow();
            message.append("[.....]LUP:@");
            message.append(level);
            message.append(" unregistering contract:");
            message.append(contract);
            ConsoleLogger.println(message.toString());
            StringBuilderPool.recycle(message);
        }

        //tell QuoteHandler that we're not interested in quote any more
        ServiceLocator.getInstance().getQuoteHandler().releaseQuote(contract, level);

        String key = contract.getName();
        LessUpdatesQuote lessUpdatesQuote = (LessUpdatesQuote)quoteCache.get(key);
        if(lessUpdatesQuote != null) {
            lessUpdatesQuote.decreaseLevelRef(level);
            // The proxy is released only when no level references remain.
            if(lessUpdatesQuote.getLevelCount() == 0) {
                quoteCache.remove(key);
                lessUpdatesQuote.release();
            }
        }
    }

    @Override
    protected void doOpen()
    {
    }

    @Override
    protected void doStart()
    {
        try {
            // Starting drops and releases every cached proxy; later subscribe calls create fresh
            // ones.
            synchronized (this) {
                final Collection src = quoteCache.values();
                java.util.Iterator iterator = src.iterator();
                while(iterator.hasNext()) {
                    ((LessUpdatesQuote)iterator.next()).release();
                }
                quoteCache.clear();
            }
        }
        catch(Throwable exc) {
            ErrorReporter.report(exc, this.getClass(), "clear the less updates quotes api");
        }
    }

    @Override
    protected void doStop()
    {
    }

    @Override
    protected void applySettings(TimedFlag settings)
    {
    }

    @Override
    protected void applyProperties(Completable properties)
    {
    }
}
