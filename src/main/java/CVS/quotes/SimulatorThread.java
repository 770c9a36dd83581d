package CVS.quotes;

import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * An auxiliary simulator update dispatching thread
 * that sends updates at scheduled time interval.
 */
class SimulatorThread extends WorkerThread
{
    /**
     * Creates new simulator thread instance.
     * 
     * @param owner the owning quote feed simulator.
     * @param t the simulator update time interval.
     */
    public SimulatorThread(QuoteSimulator owner, long t)
    {
        super("Updates Simulator Thread");

            Objects.requireNonNull(owner);
        

        this.owner = owner;
        intervalMillis = t;
    }

    // ------------------------------------------------------------------------

    /** Hook: Marks thread as finished. */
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

    // ------------------------------------------------------------------------

    /** Hook: Run the update process. */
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
                // Reached only with a positive interval. Otherwise passes run back to back with no
                // pause.
                try 
                {
                    sleep(intervalMillis);
                }
                catch (Throwable t) 
                {
                    // An interrupt or any other failure while sleeping ends the loop for good,
                    // even if the thread was not marked finished.
                    break;
                }
            }
        }
    }
    
    // ------------------------------------------------------------------------
    
    final QuoteSimulator owner;
    
    private long intervalMillis;
}
