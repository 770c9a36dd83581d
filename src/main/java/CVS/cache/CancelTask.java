package CVS.cache;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.quotes.BookMode;
import CVS.quotes.DomApi;
import CVS.quotes.ServerAPI;

/**
 * The CancelTask represents the process of cancelling DOM requests to
 * the server. The requests are held in a expandable list prior to being
 * submitted. These requests are periodically sent up as a group.
 */

class CancelTask extends LifecycleObject
{
    /**
     * The account id that is associated with this client
     */
    private int accountId;

    /**
     * The queues that are being monitored
     */
    private RequestQueues queues;

    /**
     * The list of requests that are being sent
     */
    private ObjectList pending;

    /**
     * The cache that we are working for
     */
    final DomCache owner;

    /**
     * Construct a new instance of CancelTask
     *
     * @param owner
     * @param accountId
     * @param queues
     */
    public CancelTask(DomCache owner, int accountId, RequestQueues queues)
    {
        super();

        this.owner = owner;
        this.accountId = accountId;
        this.queues = queues;
        pending = new ObjectList();
    }

    /**
     * Releases all of the resource owned
     */
    @Override
    public void release()
    {
        if (isReleased2())
            return;

        pending.release();
        queues = null;
        super.release();
    }

    /**
     * Cancels requests that are queued up
     */
    public void cancel()
    {
        RequestQueues queues = this.queues;
        // The queues are null after release, so a late timer run returns immediately.
        if (queues == null)
            return;

        // Takes every cancel queued since the last flush.
        queues.drainSecondary(pending);
        if (pending.size() > 0)
        {
            // Requests are bucketed by book mode, so queueContracts is called once per mode
            // present.
            OrderGroup[] groups = new OrderGroup[BookMode.values().length];
            for (int i = 0; i < pending.size(); i++)
            {
                Request req = (Request)pending.get(i);
                BookMode type = req.getType();

                OrderGroup group = groups[type.ordinal()];
                if (group == null)
                    group = groups[type.ordinal()] = new OrderGroup(owner,
                        type);

                group.addItem(req);
            }

            DomApi api = ServerAPI.getInstance().getDomHandler();
            for (int i = 0; i < groups.length; i++)
            {
                // One call per book mode covers all of its symbols
                OrderGroup group = groups[i];
                if (group == null)
                    continue;

                // No reply is read here; the requests are only marked done.
                api.queueContracts(group.getResults(), accountId,
                    group.getKey());

                for (int j = 0; j < group.size(); j++)
                {
                    Request req = group.getItem(j);
                    // cancelOrder discards its request, so nothing in DomCache polls this flag.
                    req.markDone();
                }

                group.release();
                groups[i] = null;
            }

            // Pending is emptied, ready for the next flush.
            pending.clear();
        }
    }
}
