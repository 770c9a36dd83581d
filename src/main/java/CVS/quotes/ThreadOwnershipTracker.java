package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.Contract;

import java.util.Hashtable;

/**
 * Tracks which thread is the owner for each loading contract
 */
public class ThreadOwnershipTracker extends LifecycleObject
{

    /**
     * Stores a reference between a contract and a thread id
     */
    private Hashtable owners;
    /**
     * Last seen thread id and its string form, reused while the same thread keeps calling. They
     * are only read and written inside synchronized methods.
     */
    private long threadId = 0;
    private String threadIdString = "0";
    
    /**
     * Constructor
     */
    public ThreadOwnershipTracker()
    {
        super();
        owners = new Hashtable();
    }

    @Override
    public synchronized void release()
    {
        if(isReleased2())
        {
            return;
        }
        
        owners.clear();
        super.release();
    }    
    
    /**
     * Tracks a contract as being owned by the thread that issued a loading of it
     */
    public synchronized void track(Contract contract)
    {
        String thrId = currentThreadId();
        // A later track call for the same contract replaces the recorded owner. Hashtable rejects
        // a null contract with NullPointerException.
        owners.put(contract, thrId);
    }

    /**
     * Deletes a thread from tracked loading threads
     */
    public synchronized void untrack(Contract contract)
    {
        owners.remove(contract);
    }

    /**
     * Has the contract a registered loading thread
     */
    public synchronized boolean isTracked(Contract c)
    {
        return owners.containsKey(c);
    }

    /**
     * Is the current thread the one that started loading the contract
     */
    public synchronized boolean isOwnedByCurrentThread(Contract c)
    {
        String ownerId = (String)owners.get(c);
        if(ownerId == null)
        {
            return false;
        }
        
        // Ids are compared as strings, and a terminated thread's id may be reused by a new thread.
        return ownerId.equals(currentThreadId());
    }

    /**
     * Gets the current thread id
     * 
     * @return  the id of the current thread as a string
     */
    private String currentThreadId()
    {
        long n_thid = Thread.currentThread().getId();
        //cache thread id
        if(n_thid != threadId)
        {
            threadId = n_thid;
            threadIdString = String.valueOf(n_thid);
        }
        
        return threadIdString;
    }
}
