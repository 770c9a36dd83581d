package CVS.glasspane;

import CVS.collections.Queue2;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

// Executes queued Action2 objects on a dedicated thread.
class ActionExecutor
{
	// Delay between execution of throttled actions
	private long delay;

	// The list of actions to be executed
	private Queue2 queue;

	// The actions thread
	private ActionsThread thread;

	// Execution state
	private boolean running;


	//
	// >> PUBLIC
	//

	// Creates a new ActionExecutor with the given sleep delay between actions
	public ActionExecutor( long delay )
	{
		// Repeating actions can only be posted after this executor has been started, because post
		// drops everything while running is false.
		this.delay = delay;
		queue = new Queue2( 5 );
		thread = new ActionsThread( this );
		thread.start();
		running = true;
	}

	// Posts the given action to the queue
	public void post( Action2 action )
	{
		logAction( "post action", action );
		if (running == false) 
		{
			// Once postRelease has run, new actions are dropped without logging beyond the post
			// entry.
			return;
		}
		else
		{
			if (action.isRepeating())
			{
				// The wrapper counts executions so postRelease can discard repeating actions that
				// have already run at least once.
				action = new MonitorAction( action );
			}

			queue.push( action );
		}
	}

	// Posts the release of this ActionExecutor after all non-repeating actions are executed
	public void postRelease()
	{
		log( "post release" );

		// Cleared before purging so executeActions stops re-posting repeating actions from now on.
		running = false;

		try
		{
			// Remove already repeated actions
			synchronized (queue)
			{
				Queue2 tmp = new Queue2( queue.size() );
				Action2 tmpa = null;

				while ((tmpa = (Action2)queue.pop()) != null)
				{
					if (tmpa instanceof MonitorAction)
					{
						MonitorAction ma = (MonitorAction)tmpa;

						if (ma.getExecutions() > 0)
						{
							// Already executed once, throw away
							logAction( "discard action", ma );
						}
						else
						{
							// Never executed, keep
							tmp.push( tmpa );
						}
					}
					else
					{
						// Normal action, just keep it
						tmp.push( tmpa );
					}
				}

				// All surviving actions are moved back in, then the release action is pushed
				// behind them, so it runs after every kept action.
				queue.clear();

				while ((tmpa =(Action2)tmp.pop()) != null) queue.push( tmpa );

				// Push the last release action
				queue.push( new ReleaseAction( this ) );
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report( t, getClass(), "Glass Pane - actions executor - post a release action" );
		}
	}


	//
	// >> PACKAGE
	//

	// Finalizes the actions executor
	final void executeRelease()
	{
		try
		{
			// Marking the thread finished ends the doWork loop in ActionsThread.
			queue.destroy();
			thread.markFinished();
		}
		catch (Throwable t)
		{
			ErrorReporter.report( t, getClass(), "Glass Pane - actions executor - execute the release" );
		}
	}

	// Executes queued actions
	final void executeActions()
	{
		try
		{
			Action2 a;

			while ((a = (Action2)queue.pop()) != null)
			{
				// Deferred actions are only queued on the event dispatch thread here, so the
				// throttle sleep below starts before they actually run.
				if (a.isDeferred()) schedule( a );
				else
				{
					logAction( "execute action", a );

					a.execute();
				}

				// SplashManager passes 3000, so each throttled logo stays up at least three
				// seconds.
				if (a.isThrottled()) Thread.sleep( delay );

				if (a.isRepeating())
				{
					// Re-post the repeating action
					if (running == true)
					{
						logAction( "repost action", a );
						queue.push( a );
					}
				}
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report( t, getClass(), "Glass Pane - execute actions" );
		}
	}


	//
	// >> PRIVATE
	//

	// Schedules the given action on the event dispatch thread for execution
	private void schedule( Action2 action )
	{
		logAction( "schedule action", action );

		SwingUtils.invokeLater( new ExecuteTask( this, action ) );
	}


	//
	// LOGGING
	//

	private void log( String msg )
	{
		DebugLogger.archiveLog( "GP - " + msg );
	}

	final void logAction( String msg, Action2 action )
	{
		DebugLogger.archiveLog( "GP - " + msg + " for: " + action );
	}
}
