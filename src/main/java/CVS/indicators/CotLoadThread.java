/*
 * Runs the report load on a worker thread: it fills the owner's series, then clears its loading
 * flag so waiting lookups can proceed.
 */
package CVS.indicators;

import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Thread to load the COT data.
 * 
 */
class CotLoadThread extends WorkerThread
{
	final CotSeries owner;

	/**
	 * Constructor.
	 */
	CotLoadThread(CotSeries owner, String name)
	{
		super(name);
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void doWork()
	{
		owner.loadSeries();
		owner.finishLoad();
	}
}
