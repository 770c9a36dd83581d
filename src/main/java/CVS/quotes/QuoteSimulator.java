package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.ComContract;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Objects;

/**
 * An auxiliary object used by CVS listeners
 * to receive the incremental updates of quotes from a simulated feed provider.
 */
class QuoteSimulator extends LifecycleObject
{
    /**
     * Creates new quote simulator instance.
     * 
     * @param owner the owning data feed provider instance.
     */
    public QuoteSimulator(CommodityQuoteProvider owner, QuoteSnapshot source, Hashtable subs)
    {
        // The owner is only checked for null; it is not stored.
        Objects.requireNonNull(owner);

        this.source = source;
        subscribers = subs;
      
        // Create new batch manager that allows the simulator to periodically
        // generate quote updates.
        batcher = new UpdateBatcher(this, source.getTdCount(), source.getBaCount(), 
            source.getTdMax());

        // Create new cyclic counter that will be used 
        // when generating quote updates.
        counter = new CyclicCounter(this, source.getBaMax());
        
        // Create and start simulator thread.
        thread = new SimulatorThread(this, source.getTimestamp());
        // Started last because the thread calls notifyListeners at once, and that needs the
        // batcher, the counter and the fields above to be set already.
        thread.start();
    }

    // --------------------------------------------------------------------
    
    /**
     * <strong>Releases</strong> simulator.
     */
    @Override
    public void release()
    {
        // Makes a second release a no-op.
        if (isReleased2())
        {
            return;
        }
        
        // The thread is flagged here, not joined. A pass that starts later finds the fields nulled
        // below and returns early.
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
        // Every failure below is swallowed, so the simulator thread keeps looping and nothing is
        // logged.
        try 
        {
            // Each field is read once into a local, so the null check and the later use see the
            // same references.
            Hashtable subs = subscribers;
            QuoteSnapshot src = source;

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
            ComContract c = src.getQuote();
            // The counter and the batch above advance on every pass, even when no container
            // matches below.
            if ( c != null)
            {
                // Get quote feed data container for subscribed instrument.
                QuoteDataContainer container = (QuoteDataContainer)subs.get(c);
                // A contract with no container is skipped silently.
                if (container != null)
                {
                    // Perform either or both incremental updates.
                    if (container.record != null)
                    {
                        container.record.simulateUpdate(ss, index);
                    }
                    if (container.details != null)
                    {
                        container.details.simulateUpdate(ss, index);
                    }
                }
            }
            else
            {
                // Perform updates on all subscribed instruments.
                for (QuoteDataContainer container : (Collection<QuoteDataContainer>)subs.values())
                {
                    // Perform either or both incremental updates.
                    if (container.record != null)
                    {
                        container.record.simulateUpdate(ss, index);
                    }
                    if (container.details != null)
                    {
                        container.details.simulateUpdate(ss, index);
                    }
                }
            }
        }
        catch (Throwable t) 
        {
        }
    }

    // --------------------------------------------------------------------
    
    private CyclicCounter counter;
    private UpdateBatcher batcher;
    
    private SimulatorThread thread;
    private Hashtable subscribers;
    private QuoteSnapshot source;
}
