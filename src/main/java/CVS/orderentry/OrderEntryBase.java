package CVS.orderentry;

import CVS.LifecycleObject;
import CVS.util.TimerRegistry;

/**
 * Base class for order entry components that are updated on a timer. It schedules an updater in the
 * "Order Entry" timer group and exposes an abstract update callback.
 *
 */
public abstract class OrderEntryBase extends LifecycleObject
{
    /**
     * The updater is scheduled in the constructor and holds the dirty flag that flushPending
     * checks.
     */
    private SaveSettingsTask updater = new SaveSettingsTask(this);


    public OrderEntryBase(long updateInterval)
    {
        // The same interval is passed as both timing arguments to the "Order Entry" group.
        TimerRegistry.getInstance().getGroup("Order Entry").schedule(updater, updateInterval, updateInterval);        
    }

    @Override
    public void release() {
        // A repeated release returns here, so the updater is cancelled and super.release runs only
        // once.
        if (isReleased2()) return;
        updater.cancelSafely();
        super.release();
    }


    public abstract void onUpdate();


    public void refreshView()
    {
        // This only marks the updater dirty; flushPending runs it at once while the mark is still
        // set.
        updater.markDirty();
    }

    public void flushPending()
    {
        // The dirty check and the run happen under the updater's lock, so nothing else holding
        // that lock can slip in between them.
        synchronized (updater)
        {
            if(updater.dirty)
            {
                updater.execute();
            }
        }
    }
}
