package CVS.tabs;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

/**
 * Thread that calls back its ticker every 50 milliseconds until
 * it is asked to stop.
 */
class TickThread extends WorkerThread
{
	// FLag: stop.
	private volatile boolean stopRequested = false;

	// Object getting notified on each tick.
	private Ticker callback;

	/**
	 * Public constructor.
	 */
	public TickThread(Ticker callback)
	{
		// Copy.
		this.callback = callback;
	}

	/**
	 * The loop ends only when stopRequested is seen. If onTick throws, the error is reported and
	 * the sleep is skipped, so the next tick follows at once.
	 */
	@Override
	public void doWork()
	{
		for (;;)
			try
		{
			// Stop.
			if (stopRequested)
				break;

			// Tick the owner of this thread.
			if (callback != null)
				callback.onTick();

			// Sleep wakeup slices.
			this.sleep(50);
		}
		catch(java.lang.Throwable t)
		{
			ErrorReporter.report(t, getClass());
		}
	}

	/**
	 * Use this thread to set the "stop" operation.
	 * This causes the thread to stop executing.
	 */
	public void requestStop()
	{
		// The flag is checked once per loop, so one more tick may still run after this call.
		stopRequested = true;
	}
}
