package CVS.quotes;

import CVS.LifecycleObject;

import java.util.Objects;

/**
 * An auxiliary index object used by a data dispatcher as circular index
 * when dispatching incremental data updates.
 */
class CyclicIndex extends LifecycleObject
{    
    /**
     * Creates new cyclic index, starting at -limit.
     * 
     * @param owner the owning data dispatcher.
     * @param limit the maximum value of the index.
     */
    public CyclicIndex(UpdateDispatcher owner, int limit)
    {
        Objects.requireNonNull(owner);

        max = limit;
        current = -limit;
    }

    /**
     * Marks object as released.
     */
    @Override
    public void release()
    {
        // Makes a second release a no-op.
        if (isReleased2())
        {
            return;
        }
        super.release();
    }

    // ------------------------------------------------------------------------
    
    /**
     * Performs the counter value increment.
     * 
     * @return next counter value.
     */
    public int next()
    {
        // Values run up to max inclusive, then wrap to -max. With max 1 the sequence goes -1, 0,
        // 1, -1.
        int i = current;
        current++;
        if (current > max)
        {
            current = -max;
        }
        return i;
    }

    // ------------------------------------------------------------------------
    
    private int max;
    private int current;
}
