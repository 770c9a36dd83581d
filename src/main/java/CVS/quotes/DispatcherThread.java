package CVS.quotes;

import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * An auxiliary simulator update dispatching thread
 * that sends updates at scheduled time interval.
 */
class DispatcherThread extends WorkerThread
{
    /**
     * Creates new dispatching thread instance.
     * 
     * @param owner the owning data dispatcher.
     * @param t the update time interval.
     */
    public DispatcherThread(UpdateDispatcher owner, long t)
    {
        super("Updates Dispatcher Thread");
        Objects.requireNonNull(owner);

        this.owner = owner;
        intervalMillis = t;
    }

    /** Marks thread as finished. */
    @Override
    public void markFinished()
    {
        // Makes repeated calls a no-op.
        if (isFinished())
        {
            return;
        }
        super.markFinished();
    }
    

    /** Run the update process. */
    @Override
    public void doWork()
    {
        // Perform simulation as long as thread is not terminated.
        while (!isFinished())
        {
            // Notify all listeners.
            owner.notifyListeners();
            
            // If timer is active then sleep till next pass.
            if (intervalMillis > 0)
            {
                // Reached only with a positive interval. Otherwise passes run back to back.
                try 
                {
                    sleep(intervalMillis);
                }
                catch (Throwable t) 
                {
                    // An interrupt or other failure while sleeping ends the loop, even if the
                    // thread was not marked finished.
                    break;
                }
            }
        }
    }
    
    // ------------------------------------------------------------------------
    
    UpdateDispatcher owner;
    private long intervalMillis;
}
