package CVS.quotes;

import CVS.collections.ObjectList;

/**
 * Keeps the registered less-updates proxies and refreshes them
 * from a worker thread.
 */
class LessUpdatesProxies
{
    private ObjectList proxies;
    private ProxiesWorker worker;

//=================== singleton realization ===========================
    private static volatile LessUpdatesProxies instance = null;

    /**
     * The only accessor to the instance of this class.
     * @return the singleton instance of this class.
     */
    public final static LessUpdatesProxies getInstance()
    {
        // Created on first use.
        if (instance == null) {
            instance = new LessUpdatesProxies();
        }

        return instance;
    }

    private LessUpdatesProxies()
    {
        super();
        proxies = new ObjectList();
    }

    /**
     * This function adds the proxy instance to the list of registered
     * proxies when it is created.
     * @param proxy the proxy to add
     */
    public synchronized void add(final LessUpdatesQuote proxy)
    {
        // The worker thread starts with the first proxy.
        if( (proxy != null) && (worker == null)) {
            worker = new ProxiesWorker(this);
        }
        proxies.add(proxy);
    }

    /**
     * Remove this proxy from the list of registered proxies.
     * @param proxy the proxy to remove
     */
    public synchronized void remove(final LessUpdatesQuote proxy)
    {
        proxies.removeIdentity(proxy);

        // The worker stops when the last proxy leaves; a later add starts a new one.
        if( (proxies.size() == 0) && (worker != null) ) {
            worker.markFinished();
            worker = null;
        }
    }

    /**
     * Apply the pending updates of all registered proxies.
     * <p>
     * This function is called periodically by the worker thread.<br>
     */
    public void refreshAll()
    {
        // Size is read on every step, so the loop follows adds and removes made during the pass.
        for (int i = 0; i < proxies.size(); ++i) {
            final LessUpdatesQuote proxy = (LessUpdatesQuote)proxies.get(i);
            if (proxy != null) {
                proxy.applyPendingUpdates();
            }
        }
    }

}//Proxies
