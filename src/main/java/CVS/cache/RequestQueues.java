package CVS.cache;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.quotes.BookMode;

/**
 * The RequestQueues object owns the primary and secondary request
 * queues that are used by the DomCache. The queues are drained
 * under their own locks.
 */

class RequestQueues extends LifecycleObject
{
    /**
     * This queue of items that are waiting to be fetched. No type is maintained,
     * the fetches are simply queued up.
     */
    private ObjectList primaryQueue = new ObjectList();

    /**
     * This queue is a list of cancel requests that are waiting to be submitted.
     * Again, there is no book type grouping, they are simply queued up
     */
    private ObjectList secondaryQueue = new ObjectList();

    /**
     * The cache that we are working for
     */
    final DomCache owner;

    /**
     * Construct a new instance of RequestQueues
     *
     * @param owner
     */
    public RequestQueues(DomCache owner)
    {
        super();

        this.owner = owner;
    }

    /**
     * Release all of the resources
     */
    @Override
    public void release()
    {
        if (isReleased2())
            return;

        primaryQueue.release();
        secondaryQueue.release();

        super.release();
    }

    /**
     * Enqueues a new request
     *
     * @param symbol to be requested
     * @param type
     * @return the queued request
     */
    public Request enqueue(Contract symbol, BookMode type)
    {
        Request req = new Request(owner, symbol, type);
        // Every call makes a new request, so fetching the same symbol twice queues it twice.
        primaryQueue.add(req);

        return req;
    }

    /**
     * Enqueues a new cancel request
     *
     * @param symbol to be cancelled
     * @param type
     * @return the queued request
     */
    public Request enqueueCancel(Contract symbol, BookMode type)
    {
        Request req = new Request(owner, symbol, type);
        // Cancels wait here until the next flush, which drains them after the fetches.
        secondaryQueue.add(req);

        return req;
    }

    /**
     * Drains the primary request queue
     *
     * @param dst a container that is receiving the requests
     */
    public void drainPrimary(ObjectList dst)
    {
        // Copy and clear happen under one lock, so each drain takes everything queued so far, in
        // arrival order.
        synchronized (primaryQueue)
        {
            dst.addAll(primaryQueue.getView());
            primaryQueue.clear();
        }
    }

    /**
     * Drains the secondary queue
     *
     * @param dst a container that is receiving the requests
     */
    public void drainSecondary(ObjectList dst)
    {
        synchronized (secondaryQueue)
        {
            // This works the same way as drainPrimary, for the cancel queue.
            dst.addAll(secondaryQueue.getView());
            secondaryQueue.clear();
        }
    }
}
