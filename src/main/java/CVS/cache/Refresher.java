package CVS.cache;

import CVS.util.ScheduledTask;

/**
 * The refresher runs on a timer and flushes the queued requests of
 * the DOM cache.
 */

class Refresher extends ScheduledTask
{
    /**
     * The cache that we are working for
     */
    final DomCache owner;

    /**
     * Construct a new instance of Refresher
     *
     * @param owner
     */
    Refresher(DomCache owner)
    {
        super();

        this.owner = owner;
    }

    /**
     * Executes the task. This is called by the timer and flushes the
     * owning cache.
     */
    @Override
    public void execute()
    {
        // This runs on the "DoM" timer every 100 ms. Each run sends the queued fetches, then the
        // cancels.
        owner.flush();
    }
}
