package CVS.uds.ui;

import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Thread invoking the UDS placement.
 */
class UdsPlacementThread
	extends WorkerThread
{
	/**
	 * Constructor.
	 */
	UdsPlacementThread(UdsPlacer placer, String name)
	{
		super(name);
		Objects.requireNonNull(placer);
		_placer = placer;
	}


	/**
	 * Perform the placement.
	 */
	@Override
	public void doWork()
	{
		// Runs doPlace on this worker thread, so the placement callbacks are invoked off the event
		// thread.
		_placer.doPlace();
	}


	/**
	 * The placer.
	 */
	private final UdsPlacer _placer;

}	// End UdsPlacementThread.
