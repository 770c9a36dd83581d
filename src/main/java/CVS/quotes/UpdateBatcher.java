package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.LifecycleObject;

import java.util.Objects;

/**
 * An auxiliary object used by a data feed simulator
 * in order to group the incremental quote updates into batches
 * according to some pre-scheduled update rates.
 */
class UpdateBatcher extends LifecycleObject
{
    /**
     * Creates new update batch manager.
     * 
     * @param owner the owning quote feed simulator.
     * @param bdLimit rate of "bd" updates.
     * @param akLimit rate of "ak" updates.
     * @param lsLimit rate of "ls" updates.
     */
    public UpdateBatcher( QuoteSimulator owner,
        int bdLimit,
        int akLimit,
        int lsLimit)
    {
        // The owner is only checked for null; it is not kept.
        Objects.requireNonNull(owner);
        
        // Store simulation rate for each kind of updates.
        limits[0] = bdLimit;
        limits[1] = akLimit;
        limits[2] = lsLimit;

        // Create the current simulation state.
        pending = new int[3];
        pending[0] = 0;
        pending[1] = 0;
        pending[2] = 0;
        
        // Create array of allowed mode names.
        names = new String[3];
        names[0] = "bd";
        names[1] = "ak";
        names[2] = "ls";
        
        // Holds at most the three names of one batch and is emptied at the end of each drain.
        list = new ObjectList(3);
    }
    
    // --------------------------------------------------------------------
    
    /**
     * <strong>Releases</strong> the update batch manager.
     */
    @Override
    public void release()
    {
        if (isReleased2())
        {
            return;
        }

        list.release();
        
        super.release();
    }

    // --------------------------------------------------------------------
    
    /**
     * Performs the generation of next simulation update batch.
     * 
     * @return the update modes.
     */
    public String[] drain()
    {
        // Append scheduled update modes.
        for (int i = 0; i < pending.length; i++)
        {
            // Each mode joins one batch per call until it has joined limit times. A zero or
            // negative limit never joins.
            if (pending[i] < limits[i])
            {
                list.add(names[i]);
                pending[i]++;
            }
        }

        // If batch is empty then add all enabled modes and restart the schedule.
        if (list.size() == 0)
        {
            // Reached only when every mode has used up its limit. This catch-up batch does not
            // count toward the new round. With limits 2, 1, 0 the calls give [bd, ak], [bd], then
            // [bd, ak] with the counts reset, and the cycle repeats. If no limit is positive,
            // every call returns an empty array.
            for (int i = 0; i < limits.length; i++)
            {
                if (limits[i] > 0)
                {
                    list.add(names[i]);
                    pending[i] = 0;
                }
            }
        }

        // Get the update modes as array.
        String[] result = new String[list.size()];
        for (int i = 0; i < list.size(); i++)
        {
            result[i] = (String)list.get(i);
        }
        
        // Clear list and return result.
        list.clear();
        // A new array on every call; the shared list is already cleared for the next one.
        return result;
    }

    // --------------------------------------------------------------------

    private  ObjectList list;
    private  int[] pending;

    private  String[] names;
    private  int[] limits = new int[3];
}
