package CVS.quotes;

import CVS.LifecycleObject;

import java.util.Objects;

/**
 * An auxiliary object used by a data feed simulator.
 */
class CyclicCounter extends LifecycleObject
{
    /**
     * Creates new cyclic counter instance.
     * 
     * @param owner the owning quote feed simulator.
     * @param limit the maximum value of counter.
     */
    public CyclicCounter(QuoteSimulator owner, int limit)
    {
        // The owner is only checked for null; it is not kept.
        Objects.requireNonNull(owner);
        
        this.size = limit;
        // Counting starts at the lowest value, minus the limit.
        index = -limit;
    }

    // ------------------------------------------------------------------------
    
    /**
     * <strong>Releases</strong> the counter.
     */
    @Override
    public void release()
    {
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
        // Returns -limit through limit inclusive, then wraps, giving a cycle of 2*limit+1 values.
        // With limit 2 the values are -2, -1, 0, 1, 2, -2. A limit of 0 gives 0 on every call.
        int i = index;
        index++;
        if (index > size)
        {
            index = -size;
        }
        return i;
    }

    // ------------------------------------------------------------------------
    
    private int size;
    private int index;
}
