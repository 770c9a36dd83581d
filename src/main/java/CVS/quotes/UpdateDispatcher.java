package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.ComContract;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Objects;

/**
 * An auxiliary object used by the owning data feed provider instance
 * to dispatch incremental updates of market data.
 */
class UpdateDispatcher extends LifecycleObject
{
    /**
     * Creates new update dispatcher and starts its thread.
     * 
     * @param owner the owning data feed provider instance.
     * @param snapshot the simulated instrument (null for all), its update rates and interval.
     * @param subs the owner's subscriptions by instrument.
     */
    public UpdateDispatcher(CommodityQuotesProvider owner, QuoteSnapshot snapshot, Hashtable subs)
    {
        Objects.requireNonNull(owner);

        source = snapshot::getQuote;
        subscribers = subs;

        batcher = new BatchCollector(this, snapshot.getTdCount(), snapshot.getBaCount(),
            snapshot.getTdMax());
        counter = new CyclicIndex(this, snapshot.getBaMax());

        // Started last: the thread calls notifyListeners at once.
        thread = new DispatcherThread(this, snapshot.getTimestamp());
        thread.start();
    }

    // --------------------------------------------------------------------
        
    /**
     * Marks object as released.
     */
    @Override
    public void release()
    {
        // Makes a second release a no-op.
        if (isReleased2())
        {
            return;
        }

        // The thread is only flagged here. Later passes find the fields nulled below and return
        // early.
        thread.markFinished();
        
        batcher.release();
        counter.release();
        
        subscribers = null;
        source = null;
      
        super.release();
    }

    // --------------------------------------------------------------------

    /**
     * Sends updates to all subscribed snapshots. 
     */
    final void notifyListeners()
    {
        // Every failure below is swallowed, so the dispatcher thread keeps running and nothing is
        // reported.
        try 
        {
            // Fields are copied to locals once, so the null check and the later use see the same
            // references.
            Hashtable subs = subscribers;
            InstrumentProvider src = source;

            // Check if context is valid.
            if (subs == null || src == null)
            {
                return;
            }
            
            // Get next counter value.
            int index = counter.next();
            
            // Get next batch of updates.
            String[] ss = batcher.drain();
            
            // See if single snapshot is being updated
            // or all subscribed snapshots.
            ComContract c = src.getInstrument();
            // The counter and the batch above advance on every pass, even when nothing below
            // matches.
            if ( c != null)
            {
                // Get quote feed data container for subscribed instrument.
                Subscription sub = (Subscription)subs.get(c);
                // An instrument with no subscription is skipped silently.
                if (sub != null)
                {
                    // Perform either or both incremental updates.
                    if (sub.quoteData != null)
                    {
                        sub.quoteData.simulateUpdate(ss, index);
                    }
                    if (sub.tradeData != null)
                    {
                        sub.tradeData.simulateUpdate(ss, index);
                    }
                }
            }
            else
            {
                // Perform updates on all subscribed instruments.
                for (Subscription sub : (Collection<Subscription>)subs.values())
                {
                    // Perform either or both incremental updates.
                    if (sub.quoteData != null)
                    {
                        sub.quoteData.simulateUpdate(ss, index);
                    }
                    if (sub.tradeData != null)
                    {
                        sub.tradeData.simulateUpdate(ss, index);
                    }
                }
            }
        }
        catch (Throwable t) 
        {
        }
    }

    
    private Hashtable subscribers;
    private InstrumentProvider source;
    
    private CyclicIndex counter;
    private BatchCollector batcher;
    private DispatcherThread thread;
    
}
