package CVS.k.b.a.a.quote;

import CVS.k.server.event.ListenerList;
import CVS.quotes.QuoteModel;

/**
 * Registry state for one contract. quote stays null until flushRegistrations resolves it, and
 * refCount counts registrations made with estimate set.
 */
class ContractEntry
{
    QuoteModel quote;
    ListenerList listeners;

    //--- An estimate subscription
    EstimateSubscription estimateSubscription;
    int refCount;


    /**
     * Constructor
     */
    ContractEntry(QuoteModel quote)
    {
        this.quote = quote;
        this.listeners = new ListenerList();
    }


    /**
     * Add a Estimation listener
     */
    void addListener(QuoteListener listener)
    {
        this.listeners.add(QuoteListener.class, listener);
    }



    /**
     * Remove a Estimation listener
     */
    void removeListener(QuoteListener listener)
    {
        this.listeners.remove(QuoteListener.class, listener);
    }



    /**
     * See if there are any listeners on this contract entry
     *
     * @return <CODE>true</CODE> if there are no listeners left, <CODE>false</CODE> otherwise.
     */
    boolean hasNoListeners()
    {
        // Builds the whole listener array just to test whether it is empty.
        return (this.listeners.getListeners().length == 0);
    }


    /**
     * Get the active listeners
     *
     * @return The listeners
     */
    Object[] getListeners()
    {
        return this.listeners.getListeners();
    }
}
