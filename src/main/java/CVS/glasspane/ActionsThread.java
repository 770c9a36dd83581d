package CVS.glasspane;

import CVS.util.WorkerThread;

// Thread for handling actions queued in the ActionExecutor
class ActionsThread extends WorkerThread
{
	final ActionExecutor executor;


	//
	// >> PUBLIC
	//

	// Creates an ActionsThread
	public ActionsThread( ActionExecutor executor )
	{
		super( "Glass Pane - Actions Thread" );

		this.executor = executor;
	}


	//
	// OVERRIDES
	//

	// Ignore duplicate calls to markFinished()
	@Override
	public void markFinished()
	{
		// executeRelease can reach this more than once, so repeated calls are ignored.
		if (isFinished()) return;

		super.markFinished();
	} 

	// Working body
	@Override
	public void doWork()
	{
		// executeActions returns when the queue yields null, so it is called again until finished.
		while (!isFinished()) 
		{
			executor.executeActions();
		}
	}
}
