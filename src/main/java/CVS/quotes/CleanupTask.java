package CVS.quotes;

import CVS.util.ScheduledTask;

/**
 * Clean up operation for unused result request cache
 * at constant intervals (5minutes)
 */
class CleanupTask extends ScheduledTask
{
    /**
     * Reference to owner
     */
    final SharedResultCache owner;
    
    /**
     * Create a new instance of clear task
     */
    CleanupTask(SharedResultCache owner)
    {
        super();
        this.owner = owner;
    }

    /**
     * Called by the timer group on each 5-minute tick; runs the owner cache's eviction pass.
     */
    @Override
    public void execute()
    {
       owner.evictExpired();
    }
}
