package CVS.orderentry;

import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * This UpdateThread performs all the loading and such.
 *
 */ 
class UpdateThread extends WorkerThread
{
	final UpdateScheduler scheduler;
	/**
	 * Creates a named UpdateThread.
	 */
	UpdateThread(UpdateScheduler scheduler,String name)
	{
		super(name);
		Objects.requireNonNull(scheduler);

		this.scheduler = scheduler;
	}
	/**
	 * Execute the update contracts routine of the engine.
	 */
	@Override
	public void doWork()
	{
		// Runs on this worker thread, outside the scheduler's lock.
		scheduler.engine.updateContracts();
	}
}
