package CVS.orderentry;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * The UpdateScheduler class updates the engine's contracts when requested.
 * Setup usually involves removing the current contracts and placing new ones.
 *
 */
class UpdateScheduler extends ScheduledTask
{
	/**
	 * If a request for updating the contracts has been registered.
	 */
	private boolean pending = false;
	/**
	 * Lock object.
	 */
	private Object lock = new Object();
	final VirtualPLEngine engine;

	/**
	 * This object calls the VirtualPLEngine's updateContracts method from a separate thread
	 * after requestUpdate has set a flag.
	 */
	UpdateScheduler(VirtualPLEngine engine)
	{
		super();
		Objects.requireNonNull(engine);
		this.engine =engine;
	}
	/**
	 * Request the contracts to be updated on the next run.
	 */
	public void requestUpdate()
	{
		synchronized(lock)
		{
			// Several requests made before the next tick collapse into a single update.
			pending = true;
		}
	}
	/**
	 * If a request to update the contracts has been given, this task starts a separate
	 * loading thread instead of updating on the timer.
	 */
	@Override
	public void execute()
	{
		synchronized(lock)
		{
			if(pending)
			{
				// The work runs on its own thread, so the timer is not held up by contract
				// resolution; overlapping runs are serialized by updateContracts' lock.
				new UpdateThread(this,"OrderEntry - update contracts if needed").start();
			}
			
			// done with this request
			pending = false;
		}
	}
}
