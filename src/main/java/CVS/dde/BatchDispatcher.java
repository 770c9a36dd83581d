/*
 * Moves the pending add and remove sets into batch lists while holding this dispatcher's lock,
 * then passes each batch to the owning subscriber's register or unregister without holding the
 * lock. Within one run, adds are applied before removes. A name that is both added and removed
 * before a run is therefore registered and then unregistered. After the owner returns, each batch
 * list is released and its field cleared, again under the lock.
 */
package CVS.dde;

import CVS.collections.ObjectList;
import CVS.util.ScheduledTask;

import java.util.HashSet;

@SuppressWarnings("rawtypes")
class BatchDispatcher extends ScheduledTask
{
    /**
     * Receives every batch. It must be set before any run that finds pending names.
     */
    DdeSubscriberBase owner;

    private HashSet toAdd;
    private HashSet toRemove;

    private ObjectList addBatch;
    private ObjectList removeBatch;

    @Override
    public void execute()
    {
        synchronized (this)
        {
            if (this.toAdd.size() > 0)
            {
                this.addBatch = new ObjectList(this.toAdd.size());
                this.addBatch.addAll(this.toAdd.iterator());
                this.toAdd.clear();
            }
            if (this.toRemove.size() > 0)
            {
                this.removeBatch = new ObjectList(this.toRemove.size());
                this.removeBatch.addAll(this.toRemove.iterator());
                this.toRemove.clear();
            }
        }
        // The owner call runs unlocked. The lock is taken again only to release and clear the
        // batch field.
        if (this.addBatch != null)
        {
            this.owner.register(this.addBatch.getView());
            synchronized (this)
            {
                this.addBatch.release();
                this.addBatch = null;
            }
        }

        if (this.removeBatch != null)
        {
            this.owner.unregister(this.removeBatch.getView());
            synchronized (this)
            {
                this.removeBatch.release();
                this.removeBatch = null;
            }
        }
    }

}
