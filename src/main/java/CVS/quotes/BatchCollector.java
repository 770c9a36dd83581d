package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.LifecycleObject;

import java.util.Objects;

/**
 * An auxiliary object used by a data dispatcher to collect
 * the incremental data updates into batches
 * according to some pre-scheduled update rates.
 */
class BatchCollector extends LifecycleObject
{
    /**
     * Creates new update batch collector.
     * 
     * @param owner the owning data dispatcher.
     * @param bdLimit rate of "bd" updates.
     * @param akLimit rate of "ak" updates.
     * @param lsLimit rate of "ls" updates.
     */
    public BatchCollector(UpdateDispatcher owner, int bdLimit, int akLimit, int lsLimit)
    {
        Objects.requireNonNull(owner);

        limits = new int[] {bdLimit, akLimit, lsLimit};
        pending = new int[3];
        names = new String[] {"bd", "ak", "ls"};
        list = new ObjectList(3);
    }

    // --------------------------------------------------------------------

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

        list.release();
        
        super.release();
    }

    // --------------------------------------------------------------------
    
    /**
     * Performs the generation of next data update batch.
     * 
     * @return the update names.
     */
    public String[] drain()
    {
        // Append scheduled updates.
        for (int i = 0; i < pending.length; i++)
        {
            // A name joins one batch per call until its count reaches its limit. Names with a zero
            // or negative limit never join.
            if (pending[i] < limits[i])
            {
                list.add(names[i]);
                pending[i]++;
            }
        }

        // If list is empty then add all updates.
        if (list.size() == 0)
        {
            // Reached only when all counts are spent. It emits every enabled name and resets the
            // counts to 0, so one cycle lasts the largest limit plus one calls. With no positive
            // limit, every call returns an empty array.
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
        return result;
    }

    // --------------------------------------------------------------------

    private  int[] limits;

    private  int[] pending;
    private  String[] names;
    private  ObjectList list;
}
