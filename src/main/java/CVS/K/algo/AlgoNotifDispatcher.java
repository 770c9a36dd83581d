/*
 * Runs tasks on the shared ALGO-NOTIF execution context and tells callers whether the current
 * thread's name contains ALGO-NOTIF.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.util.ContextRegistry;
import CVS.util.RunnableTask;

class AlgoNotifDispatcher extends LifecycleObject
{
	private long	lastAlgoThreadId;
	private long	lastOtherThreadId;

	public AlgoNotifDispatcher()
	{
	}

	@Override
	public void release()
	{
		if ( this.isReleased2() )
		{
			return;
		}

		super.release();
	}

	protected boolean isAlgoThread()
	{
		try
		{
			Thread currentThread = Thread.currentThread();
			// The last matching and last non-matching thread ids are cached, so repeat calls from
			// the same thread skip the name check; any error counts as not an algo thread.
			if ( currentThread.getId() == this.lastAlgoThreadId )
			{
				return true;
			}

			if ( currentThread.getId() == this.lastOtherThreadId )
			{
				return false;
			}

			String threadName = currentThread.getName();
			if ( threadName.contains( "ALGO-NOTIF" ) == true )
			{
				this.lastAlgoThreadId = currentThread.getId();
				return true;
			}
			else
			{
				this.lastOtherThreadId = currentThread.getId();
				return false;
			}
		}
		catch ( Throwable ignore )
		{
			return false;
		}
	}

	protected void dispatch( RunnableTask rt )
	{
		ContextRegistry registry = ContextRegistry.getOrCreateInstance();
		registry.getContext( "ALGO-NOTIF" ).execute( rt );
	}
}
