package CVS.cache;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.quotes.BookMode;
import CVS.quotes.DomApi;
import CVS.quotes.DomBook;
import CVS.quotes.ServerAPI;

import java.util.HashMap;

/**
 * The SubmitTask represents the process of submitting DOM requests to
 * the server. The requests are held in a expandable list prior to being
 * submitted. These requests are periodically sent up as a group.
 */

class SubmitTask extends LifecycleObject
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
     * Construct a new instance of SubmitTask
     *
     * @param owner
     * @param accountId
     * @param queues
     */
    public SubmitTask(DomCache owner, int accountId, RequestQueues queues)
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
     * @return the account id used by this request
     */
    public int getAccountId()
    {
        return accountId;
    }

    /**
     * Submits the requests that are queued up
     */
    public void submit()
    {
        RequestQueues queues = this.queues;
        // The queues are null after release, so a timer run after dispose does nothing.
        if (queues == null)
            return;
        
        // Pending is cleared after each batch, so here it holds only the newly drained requests.
        queues.drainPrimary(pending);
        if (pending.size() > 0)
        {
            // There is one slot per BookMode ordinal. For example, 5 requests over 2 modes give 2
            // register calls.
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
                // One registration per book mode covers all of its symbols
                OrderGroup group = groups[i];
                if (group == null)
                    continue;

                // The returned map is keyed by symbol, and each request looks up its own book.
                HashMap ret = api.registerContracts(group.getResults(), accountId,
                    group.getKey());

                for(int j = 0; j < group.size(); j++) {
                    Request req = group.getItem(j);
                    // A symbol absent from the map gets null. Duplicate symbols in one group get
                    // the same book.
                    req.setResult((DomBook) ret.get(req.getSymbol()));
                    // Done is set after the result, so a waiting fetch finds the book already in
                    // place.
                    req.markDone();
                }

                // Only the group is released and its slot cleared. The requests stay referenced by
                // their callers.
                group.release();
                groups[i] = null;
            }

            // Pending is emptied, ready for the next flush.
            pending.clear();
        }
    }
}
