/*
 * Scans the archive folder into the owner's session list on a worker thread, holding that list's
 * monitor so other code locking it waits for the scan.
 */
package CVS.order.log;

import CVS.util.WorkerThread;

import java.util.Objects;

class LoadSessionsTask extends WorkerThread
{
	final ContingencyListLoader callback;
	final PreloaderController progress;
	final OrderActivityLog owner;

	LoadSessionsTask(OrderActivityLog owner, ContingencyListLoader callback, PreloaderController progress)
	{
		this.callback = callback;
		this.progress = progress;
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	protected void doWork()
	{
		synchronized(owner.sessions)
		{
			owner.scanArchiveFolder(callback, progress);
		}
	}
}
