package CVS.quotes;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.util.TaskRunner;

/**
 * Used to track synching processes. 
 *
 */
class SyncTracker extends LifecycleObject implements Completable 
{
	/**
	 * Synced becomes true only through begin followed by finish.
	 */
	private boolean inProgress;
	private boolean synced;
	private Completable delegate = null;
	
	public SyncTracker()
	{
	}
	
	/**
	 * Reset resources.
	 */
    @Override
	public void release()
	{
        if ( this.isReleased2() ) return;

        delegate = null;
		super.release();
	}

    /**
     * Identifies whether the tracker is satisifed that the process is complete.
     */
    @Override
	public boolean isSatisfied()
	{
		// A delegate, when present, decides instead of this tracker's own synced flag.
		return delegate != null ? delegate.isSatisfied() : synced;
	}
	
	/**
	 * Mark the tracker as being synched AND not running. When an object
	 * is synched then cached data is deemed current although unchanging data
	 * could be updated live as well.
	 */
	public void finish()
	{
		if ( inProgress )
		{
			inProgress = false;
			synced = true;
			
		} else {
			// Finish without a prior begin leaves the tracker not synced.
			inProgress = false;
			synced = false;
		}
	}
	
	/**
	 * Mark the tracker as having started the synching process. At this point
	 * of sync cached data is now considered to be not current, although LIVE
	 * data may still be arriving. 
	 */
	public void begin()
	{
		synced = false;
		inProgress = true;		
	}
	
	/**
	 * Reset all tracking.
	 */
	public void reset()
	{
		synced = false;
		inProgress = false;
	}

    /**
     * Synchronize (or cause to be synchronized) a list of event sources.
     */
	public void synchronize( EventSourceBase sources[] )
	{
		// Null or empty input leaves tracking state untouched.
		if ( sources == null || sources.length == 0 ) return;
		
		TaskRunner executor = new TaskRunner(); 
				
		try
		{
			for ( int i=0; i < sources.length; ++i )
			{
				try 
				{ 
					// A task that cannot be created is reported and skipped; the other sources
					// still run.
					executor.addTask( new SyncTask( sources[i], this ) ); 
				} 
				catch ( Throwable t ) 
				{
					ErrorReporter.report( t, this.getClass(), "populate executor with the synching tasks" );
				}
			}			
			
           	executor.runConcurrently( new ProxyHandle( this ) );
            
		} catch ( Throwable t ) 
		{						 
			ErrorReporter.report( t, this.getClass(), "API - synchronize the speciliezed APIs" );
		}
				
		// Every failure above is caught and reported, so the executor is always released.
		executor.release();
	}	
}
