package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.util.TimerRegistry;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Caches results retrieved from server by contract id and time range.
 * Results are copied when stored and when retrieved.
 */
class SharedResultCache
{
    /**
     * Map from contract id to a table of cached results by range
     */
    private Hashtable entries;
    /**
     * The clear Task
     */
    private CleanupTask cleanupTask;

    /**
     * Each new instance registers its own cleanup task on the "SRV" timer group. It first runs
     * after 5 minutes and then every 5 minutes (300000 ms).
     */
    private SharedResultCache()
    {
        entries = new Hashtable();
        //register clean up operation for unused result request cache
        cleanupTask = new CleanupTask(this);
        TimerRegistry.getInstance().getGroup("SRV").attachRepeating(cleanupTask, 300000, 300000);
    }
    
    /**
     * Singleton instance of the result cache
     */
    private static SharedResultCache instance = null;
    /**
     * Counts getInstance calls not yet matched by releaseInstance.
     */
    private static long refCount = 0;
    
    /**
     * Get the single instance of the result cache, counting one more reference
     * 
     * @return  the instance of the result cache
     */
    public static SharedResultCache getInstance()
    {
        if(instance == null)
        {
            instance = new SharedResultCache();
        }
        refCount++;
        return instance;
    }

    /**
     * Every call drops one reference. At zero the cleanup task is cancelled and the tables are
     * cleared, and the next getInstance builds a fresh cache with a new task. The count is reset
     * to 0 so that surplus releases cannot drive it negative.
     */
    public static void releaseInstance(SharedResultCache inst)
    {
        refCount--;
        if(refCount <= 0)
        {
            if(instance != null)
            {
                instance.clearAll();
            }
            instance = null;
            refCount = 0;
        }
    }
    private void clearAll()
    {
        cleanupTask.cancelSafely();
        entries.clear();
    }

    /**
     * Add result interval to cache
     * 
     * @param contractId    the contract id
     * @param start         start of the interval
     * @param end           end of the interval
     * @param result        the result to copy into the cache
     */
    public void put(String contractId, long start, long end, ObjectList result)
    {
        if(result == null || contractId == null)
        {
            return;
        }
        // Results are grouped per contract; each contract has its own table keyed by time range.
        Hashtable bag = (Hashtable)entries.get(contractId);
        if(bag == null)
        {
            bag = new Hashtable(1);
            entries.put(contractId, bag);
        }

        // An existing range equal to [start, end] is reused as the key, so the new copy replaces
        // its list; a wider range already holds the interval and its list is kept.
        RangeKey key = findKey(bag, start, end);
        if(key == null)
        {
            key = new RangeKey(this, start, end);
        }
        else if(key.getStart() != start || key.getEnd() != end)
        {
            return;
        }
        //copy the result to the cache table
        ObjectList resultCopy = new ObjectList(result.size());
        // Stored as a separate list, so later changes to the caller's list, or its release, do not
        // affect the cache.
        resultCopy.addAll(result.getView());

        bag.put(key, resultCopy);
    }

    /**
     * Find the key containing the interval provided
     *
     * @param bag       the cached results of a contract by range
     * @param start     start of the interval
     * @param end       end of the interval
     */
    private RangeKey findKey(Hashtable bag, long start, long end)
    {
        //search through entries to see if one can be found
        for(Enumeration e = bag.keys(); e.hasMoreElements();)
        {
            RangeKey t = (RangeKey)e.nextElement();
            // Containment is inclusive at both ends, and the first covering range in enumeration
            // order wins. A hit refreshes its last access time, which delays eviction; both get
            // and put count as hits.
            if((t.getStart() <= start) && (t.getEnd() >= end))
            {
                t.setLastAccess(System.currentTimeMillis());
                return t;
            }
        }
        return null;
    }

    /**
     * Get a single copy of cache
     * as several strategies types can share a result object
     * the cache result object must not be altered
     */
    public ObjectList get(String contractId, long start, long end)
    {
        //retrieve bag of ranges
        Hashtable bag = (Hashtable)entries.get(contractId);
        if(bag == null)
        {
            return null;
        }
        //retrieve key containing interval
        RangeKey key = findKey(bag, start, end);
        if(key == null)
        {
            //entry not found
            return null;
        }
        // A list already released by eviction is treated as a miss.
        ObjectList asObCpy = (ObjectList)bag.get(key);
        if(asObCpy == null || asObCpy.isReleased())
        {
            return null;
        }
        //create new cache for return with result containing day
        ObjectList retList = new ObjectList(asObCpy.size());
        PriceData cp;
        for(int i = 0; i < asObCpy.size(); i++)
        {
            cp = (PriceData)asObCpy.get(i);
            // Only entries whose tradingDay lies in [start, end] inclusive are returned, in a new
            // list. The PriceData objects themselves are shared with the cache, so callers must
            // not alter them.
            if(cp == null || cp.tradingDay < start || cp.tradingDay > end)
            {
                continue;
            }
            retList.add(cp);
        }
        return retList;
    }

    /**
     * Run removal of elements that are old
     *
     * entries not accessed for 10 minutes will be evicted
     */
    final void evictExpired()
    {
        long now = System.currentTimeMillis();

        ObjectList emptyKeys = null, entriesToRmv = null;
        for(Enumeration strts = entries.keys(); strts.hasMoreElements();)
        {
            String nextResultBagKey = (String)strts.nextElement();
            entriesToRmv = null;
            //evict entries
            Hashtable resultBagEntry = (Hashtable)entries.get(nextResultBagKey);
            //find the entries objects
            for(Enumeration keysEnum = resultBagEntry.keys(); keysEnum.hasMoreElements();)
            {
                RangeKey elm = (RangeKey)keysEnum.nextElement();
                //check if the interval elm has not been accessed for the max time in memory (10 minutes)
                if(now - elm.getLastAccess() < 600000)
                {
                    continue;
                }

                if(entriesToRmv == null)
                {
                    entriesToRmv = new ObjectList(1);
                }
                //add entry to remove
                entriesToRmv.add(elm);
            }
            // Removals wait until the key enumeration finishes, so the table is not changed while
            // it is being enumerated. Removed lists are released, and get treats a released list
            // as a miss.
            if(entriesToRmv != null)
            {
                //remove the old entries
                for(int i = 0; i < entriesToRmv.size(); i++)
                {
                    RangeKey k=(RangeKey)entriesToRmv.get(i);
                    if(k != null)
                    {
                        //remove a result object
                        ObjectList res = (ObjectList)resultBagEntry.remove(k);
                        if(res != null)
                            res.release();
                    }
                }
                //recycle the list of old entries
                entriesToRmv.release();
            }
            //if it is empty, mark it
            if(resultBagEntry.size() == 0)
            {
                // Contracts left with no ranges are removed only after the outer enumeration, for
                // the same reason.
                if(emptyKeys == null)
                {
                    emptyKeys = new ObjectList(1);
                }
                //add to empty keys
                emptyKeys.add(nextResultBagKey);
            }
        }
        //remove empty results
        if(emptyKeys != null)
        {
            for(int i = 0; i < emptyKeys.size(); i++)
            {
                String contrId = (String)emptyKeys.get(i);
                //remove the empty value
                if(contrId != null)
                {
                    entries.remove(contrId);
                }
            }
            emptyKeys.release();
        }
    }
}
