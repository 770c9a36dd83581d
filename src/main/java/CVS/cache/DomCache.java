package CVS.cache;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.quotes.BookMode;
import CVS.quotes.DomBook;
import CVS.util.TimerRegistry;

/**
 * The DomCache proxy keeps track of all of the DOM items that have been
 * requested. The multiple tasks that request DOM data should
 * go through this class.
 */

public class DomCache
{
    /**
     * The assorted components that connect to us
     */
    private RequestQueues queues;
    private Refresher refresher;
    private SubmitTask submitter;
    private CancelTask canceller;

    /**
     * If this cache has been shutdown for good
     */
    private boolean disposed;

    /**
     * Construct a new DOM cache
     *
     * @param accountId that is associated with this client on the server
     */
    private DomCache(int accountId)
    {
        // The queues are built first because the submit and cancel tasks are handed them.
        queues = new RequestQueues(this);
        submitter = new SubmitTask(this, accountId, queues);
        canceller = new CancelTask(this, accountId, queues);
        // The refresher is created and scheduled last, so its first flush finds every part in
        // place.
        refresher = new Refresher(this);

        // Schedule the refresher to run repeatedly on the "DoM" timer group
        TimerRegistry.getInstance().getGroup("DoM").attachRepeating(
            refresher, 100L, 100L);
    }

    /**
     * Dispose the DOM cache
     */
    private void dispose()
    {
        // Dispose runs once; later calls do nothing.
        if (disposed)
            return;

        disposed = true;
        // The timer task is stopped first, before the parts it flushes are released.
        refresher.cancel();
        canceller.release();
        submitter.release();
        queues.release();
    }

    /**
     * The pool of DOM caches
     */
    private static ObjectList pool = new ObjectList(1);

    /**
     * The number of references on this object
     */
    private int refCount = 0;

    /**
     * Acquires the DOM cache for a specific account id
     *
     * @param accountId that is associated with this client on the server
     */
    public static DomCache acquire(int accountId)
    {
        // The pool is searched linearly. One cache per account id is shared, and each acquire adds
        // a reference.
        for (int i = 0; i < pool.size(); i++)
        {
            DomCache dom = (DomCache)pool.get(i);
            if (dom.getId() == accountId)
            {
                dom.refCount++;
                return dom;
            }
        }

        DomCache dom = new DomCache(accountId);
        dom.refCount++;
        pool.add(dom);
        return dom;
    }

    /**
     * Releases a reference on this DOM cache
     *
     * @param dom that was previously acquired
     */
    public static void release(DomCache dom)
    {
        // Each acquire needs exactly one matching release. The last release drops the cache from
        // the pool and disposes it.
        dom.refCount--;

        if (dom.refCount == 0)
        {
            pool.removeIdentity(dom);
            dom.dispose();
        }
    }

    /**
     * Gets the account id used by this DOM cache
     *
     * @return the account id
     */
    public int getId()
    {
        return submitter.getAccountId();
    }

    /**
     * Queues a fetch for the next cycle and waits until it is done.
     *
     * @param symbol to be fetched
     * @param type as requested
     * @return a DOM book item, or null if not found
     */
    public DomBook fetch(Contract symbol, BookMode type)
    {
        Request req = queues.enqueue(symbol, type);
        // The caller blocks here, polling every 10 ms until a flush marks the request done. An
        // interrupt ends the wait early.
        while (!req.isDone())
        {
            try
            {
                Thread.sleep(10);
            }
            catch (Throwable cause) { break; }
        }

        // This is null when the server gave no book for the symbol, or when the wait was cut
        // short.
        return req.getResult();
    }

    /**
     * Queues a cancel request for the contract and book mode
     *
     * @param symbol
     * @param type
     */
    public void cancelOrder(Contract symbol, BookMode type)
    {
        // Returns at once, without waiting for the cancel to be sent.
        queues.enqueueCancel(symbol, type);
    }

    /**
     * Submits the queued requests and then the queued cancels
     */
    final void flush()
    {
        // Within each flush, fetches are sent before cancels.
        submitter.submit();
        canceller.cancel();
    }
}
