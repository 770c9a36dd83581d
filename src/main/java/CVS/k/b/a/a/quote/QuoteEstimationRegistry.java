package CVS.k.b.a.a.quote;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.k.server.EventLog;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.quotes.SyntheticQuoteListener;
import CVS.tooltip.BidAskEstimator;
import CVS.util.ErrorReporter;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This is used to register Excel-RTD functions for receiving quote updates on certain contracts.
 */
public class QuoteEstimationRegistry implements SyntheticQuoteListener, FieldListener
{
    /**
     * The single registry, built on the first getInstance call. Building it starts estimationTask
     * on the "QEL Quote Updates" timer group, first after 200 ms and then every 100 ms.
     */
    private static volatile QuoteEstimationRegistry instance;

    //--- Sync locks -------------------
    Object subscriberLock;
    /**
     * Guards entries, registered and unregistered. Every register, unregister and flush takes it,
     * and listener callbacks made from those methods run while it is held.
     */
    private Object entriesLock;

    //--- Data for this class ----------
    private HashMap entries;
    /**
     * Maps each Contract to its ContractEntry. An entry with a null quote is registered but not
     * yet resolved by flushRegistrations.
     */
    private ObjectList registered;
    /**
     * Contracts queued by register and unregister. The flush methods handle them as one batch and
     * then clear the lists.
     */
    private ObjectList unregistered;

    //--- The active estimation sources ------
    private BidAskEstimator estimator;
    /**
     * For each quote, the set of field names reported by onUnderlyingUpdated. It is guarded by
     * subscriberLock, not entriesLock.
     */
    HashMap estimateFields = new HashMap();

    //--- Handler for quote publication ----
    private TimerGroup scheduler;

    //--- Subscription task ------
    private EstimationPublishTask estimationTask;

    
    /**
     * Constructor
     */
    private QuoteEstimationRegistry()
    {
        // Initialize sync locks
        subscriberLock = new Object();
        entriesLock = new Object();

        //---- Allocate the data structures ----
        entries = new HashMap();
        registered = new ObjectList();
        unregistered = new ObjectList();

        //--- Assign the scheduler ------
        scheduler = TimerRegistry.getInstance().getGroup("QEL Quote Updates");

        // Initialize the reusable tasks
        this.estimationTask = new EstimationPublishTask(this);

        //--- Schedule the estimation subscription manager ----
        scheduler.scheduleRepeating(estimationTask, 200L, 100L);
    }
    
    
    /**
     * Singleton
     *
     * @return the singleton instance
     */
    public static QuoteEstimationRegistry getInstance()
    {
        if (instance == null)
            instance = new QuoteEstimationRegistry();

        return instance;
    }


    /**
     * Send the quote to the listener
     */
    private void notifyQuote(QuoteModel quote, Contract contract)
    {
        ContractEntry entry = (ContractEntry) entries.get(contract);
        if (entry == null)
            return;

        Object[] list = entry.getListeners();
        // Listeners are read as (type, listener) pairs, walked from the last added to the first.
        for (int j = (list.length - 2); j >= 0; j -= 2)
        {
            if (list[j] == QuoteListener.class)
                ((QuoteListener) list[j + 1]).onQuoteAvailable(quote, contract);
        }
    }


    /**
     * Tells each listener of the contract that no quote was obtained for it.
     */
    private void notifyRemoved(Contract contract)
    {
        ContractEntry entry = (ContractEntry) entries.get(contract);
        if (entry == null)
            return;

        Object[] list = entry.getListeners();
        for (int j = (list.length - 2); j >= 0; j -= 2)
        {
            if (list[j] == QuoteListener.class)
                ((QuoteListener) list[j + 1]).onQuoteLost(contract);
        }
    }


    /**
     * Notify downstream
     */
    void notifyFields(QuoteModel quote, Set fields)
    {
        // Entries are keyed by contract, so the quote's underlying is the lookup key.
        ContractEntry entry = (ContractEntry) entries.get(quote.getUnderlying());
        if (entry == null)
            return;

        Object[] list = entry.getListeners();
        for (int j = (list.length - 2); j >= 0; j -= 2)
        {
            if (list[j] == QuoteListener.class)
                ((QuoteListener) list[j + 1]).onFieldsChanged(quote, fields);
        }
    }


    /**
     * Adds a listener for a contract. A new contract is only queued here; its quote is fetched in
     * flushRegistrations. With estimate set, the entry's refCount grows, so unregister must be
     * called with the same flag to undo it.
     */
    public void register(Contract c, QuoteListener listener, boolean estimate)
    {
        ContractEntry entry = null;

        // Ensure that the estimation object is in place
        if (estimate)
            ensureEstimator();

        synchronized(this.entriesLock)
        {
            entry = (ContractEntry) entries.get(c);
            boolean notifyQuoteAvailable = false;
            boolean notifySubscription = false;
            QuoteModel quote = null;
    
            // Simply add to the existing list
            if (entry == null)
            {
                // First listener for this contract. There is no quote yet, so no callback is made
                // here.
                registered.add(c);
                entry = new ContractEntry(null);
                entry.addListener(listener);
                entries.put(c, entry);
            }
    
            // Notify the quote or add to the subscription
            else
            {
                entry.addListener(listener);
                // A known contract still waiting for its quote only gets onSubscribed. One that
                // already has a quote gets onQuoteAvailable at once.
                if (entry.quote == null)
                    notifySubscription = true;
    
                // Set the flag based upon the contract's subscribed state
                else
                {
                    notifyQuoteAvailable = true;
                    quote = entry.quote;

                    // Subscribe if estimate is specified
                    if (estimate && entry.estimateSubscription == null)
                    {
                        // Only one estimate subscription exists per entry. Further estimate
                        // registrations just add to refCount.
                        entry.estimateSubscription = new EstimateSubscription(this, entry.quote, estimator);
                    }
                }
            }
    
            // Increment reference counter
            if (estimate)
                entry.refCount++;
    
            // Notify back
            if (notifySubscription)
                listener.onSubscribed(c);

            if (notifyQuoteAvailable)
                listener.onQuoteAvailable(quote, c);
        }
    }


    /**
     * Removes a listener. When the last one leaves, the entry is dropped from entries and the
     * contract is queued for flushUnregistrations. The local entry is still used below for the
     * estimate count.
     */
    public void unregister(Contract contract, QuoteListener listener, boolean estimate)
    {
        synchronized(this.entriesLock)
        {
            // Find the client for the specified contract
            ContractEntry entry = (ContractEntry) entries.get(contract);
            if (entry == null)
                return;

            entry.removeListener(listener);
            if (entry.hasNoListeners())
            {
                unregistered.add(contract);
                entries.remove(contract);
                if (entry != null && entry.quote != null)
                    entry.quote.removeListener(this);
            }

            // Handle estimation logic
            if (estimate)
            {
                entry.refCount--;
                // The subscription ends when this entry's count reaches zero. The estimator itself
                // goes only when no entry left in entries still has a count.
                if (entry.refCount <= 0 && entry.estimateSubscription != null)
                {
                    entry.estimateSubscription.release();
                    entry.estimateSubscription = null;
                    releaseEstimatorIfUnused();
                }
            }
        }
    }

    
    /**
     * Update the registered contract subscription
     */
    synchronized public void flushRegistrations()
    {
        // This method also holds the registry's own monitor, and entriesLock is taken inside it.
        synchronized(this.entriesLock)
        {
            // Exit if there is nothing to register
            if (registered.size() == 0)
                return;
    
            // Log this event
            StringBuffer buf = new StringBuffer();
            buf.append("Registred by QEL: {");
            int cnt = 0;
    
            // Subscribe to the specified contracts
            ObjectListView quotes = ServiceLocator.getInstance().getQuoteHandler().getQuotes(registered.getView(), BidAskMode.TOP_BID_ASK);
            // The handler may return null for a contract. Those are skipped here and reported as
            // lost below.
            for (int j = 0; j < quotes.size(); j++)
            {
                QuoteModel quote = (QuoteModel) quotes.get(j);
                if (quote == null)
                    continue;
    
                // Get the contract definition for this quote
                Contract contract = quote.getUnderlying();
                buf.append(contract).append(" ");
                ContractEntry entry = (ContractEntry) entries.get(contract);
    
                // Create an entry if none is registered for this contract
                if (entry == null)
                {
                    // Made when the contract has no entry in entries, so the quote is still held.
                    entry = new ContractEntry(quote);
                    entries.put(contract, entry);
                }
    
                // Auto-subscribe if someone is requesting this contract
                else
                {
                    // Someone registered a contract, subscribe it
                    if (entry.refCount > 0)
                    {
                        // Estimate registrations made before the quote arrived take effect now
                        // that there is a quote to estimate.
                        entry.estimateSubscription = new EstimateSubscription(this, quote, estimator);
                    }

                    // Regardless, always subscribe for the quote
                    entry.quote = quote;
                }
    
                // Add self as the listener
                quote.addListener(this);
                // Listeners registered before this flush get the quote here.
                notifyQuote(quote, quote.getUnderlying());
                cnt++;
            }
    
            // And Notify Listeners that these quotes have been dropped
            for (int j = 0; j < registered.size(); j++)
            {
                // Contracts for which no quote came back get onQuoteLost. This must read
                // registered before it is cleared.
                ContractEntry entry = (ContractEntry) entries.get(registered.get(j));
                if (entry == null || entry.quote == null)
                    notifyRemoved((Contract) registered.get(j));
            }
    
            // Log the registered contracts
            buf.append("}").append(cnt).append(" contracts");
            EventLog.logMessage(buf.toString());
    
            // Clear the registrations
            registered.clear();
        }
    }


    /**
     * Drops the queued contracts in one batch. It detaches this registry from each quote, then
     * unsubscribes them from the quote handler.
     */
    public void flushUnregistrations()
    {
        synchronized(this.entriesLock)
        {
            // Exit if there is nothing to unregister
            if (unregistered.size() == 0)
                return;

            // Log this event
            StringBuffer buf = new StringBuffer();
            buf.append("Unregistred By QEL {");

            // Unsubscribe
            for (int j = 0; j < unregistered.size(); j++)
            {
                Contract key = (Contract) unregistered.get(j);

                // unregister has usually removed the entry already and detached its quote. In that
                // case remove returns null here.
                ContractEntry entry = (ContractEntry) entries.remove(key);
                if (entry != null && entry.quote != null)
                    entry.quote.removeListener(this);

                // Report who was just unregistered
                buf.append(key.getName()).append(" ");
            }

            // Update our subscriptions
            buf.append("}").append(unregistered.size()).append(" contracts");
            EventLog.logMessage(buf.toString());
            // Must run before unregistered is cleared, because the handler is given a view of that
            // list.
            ServiceLocator.getInstance().getQuoteHandler().unsubscribe(unregistered.getView(), BidAskMode.TOP_BID_ASK);

            // Empty the contracts
            unregistered.clear();
        }
    }


    /**
     * A field is deleted
     */
    @Override
    public void onFieldDeleted(QuoteModel quote, String name, double value, long modified, int type)
    {
        // Not used
    }


    @Override
    public void onFieldInserted(QuoteModel quote, String name, double value, long modified, int type)
    {
        // Not used
    }


    @Override
    public void onFieldReplaced(QuoteModel quote, String name, double value1, double value2, long modified, int type)
    {
        // Not used
    }


    /**
     * Quote Updated
     */
    @Override
    public void onUnderlyingUpdated(QuoteModel quote, ObjectListView list)
    {
        synchronized (this.subscriberLock)
        {
            // Changed field names gather per quote. It is a set, so a field changed twice is
            // listed once.
            Set queue = (Set) estimateFields.get(quote);
            if (queue == null)
            {
                queue = new HashSet();
                estimateFields.put(quote, queue);
            }

            // Add all
            for (int j = 0; j < list.size(); j++)
                queue.add((String) list.get(j));
        }
    }


    /**
     * Ensure that the bid/ask estimator is running
     */
    void ensureEstimator()
    {
        // Created on first use, started, then activated. It is reused until
        // releaseEstimatorIfUnused drops it.
        if (estimator == null)
        {
            estimator = new BidAskEstimator("Excel-RTD");
            estimator.start();
            estimator.setActive(true);
        }
    }


    @Override
    public void onValueChanged(QuoteModel quote, String bidSymbol, String value)
    {
        // A failure is reported rather than thrown back to the estimation source. A listener that
        // throws stops the rest of this pass.
        try
        {
            ContractEntry entry = (ContractEntry) entries.get(quote.getUnderlying());
            if (entry == null)
                return;

            // Send updates back to the quote
            Object[] list = entry.getListeners();
            for (int j = (list.length - 2); j >= 0; j -= 2)
            {
                if (list[j] == QuoteListener.class)
                    ((QuoteListener) list[j + 1]).onEstimateChanged(quote, bidSymbol, value);
            }
        }
        
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "notify the Quote function that an estimation update has occured");            
        }
    }


    /**
     * Release the estimator class and stop it when there is no more listeners
     */
    private void releaseEstimatorIfUnused()
    {
        try
        {
            // See if there are active entries
            boolean free = true;
            // Free only if no entry still holds an estimate registration.
            for (Iterator iter = entries.values().iterator(); iter.hasNext();)
            {
                ContractEntry entry = (ContractEntry) iter.next();
                if (entry.refCount > 0)
                    free = false;
            }

            // Release the estimator
            if (free)
            {
                // Set to null so the next estimate registration builds a fresh estimator in
                // ensureEstimator.
                estimator.release();
                estimator = null;
            }
        }
        
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "release the BidAskEstimator instance if there are no more references");
        }
    }
}
