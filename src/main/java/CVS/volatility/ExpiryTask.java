package CVS.volatility;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * task running periodically to remove expired greeks computers 
 **/
class ExpiryTask extends ScheduledTask { 
    /**
     * Holds a strong reference to the pool until the task is cancelled.
     */
    final GreeksComputerPool pool; 
    /**
     * new expiry task for the given pool 
     **/
    ExpiryTask(GreeksComputerPool usePool) { 
        super();
        Objects.requireNonNull(usePool);
        pool = usePool; 
    }    
    /**
     * clean the expired computers from the pool 
     **/
    @Override
    public void execute() { 
        pool.evictExpired();
    }
} // end of ExpiryTask
