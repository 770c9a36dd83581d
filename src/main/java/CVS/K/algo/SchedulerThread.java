/*
 * Worker thread named "ALGO Runtime" that calls its scheduler's advance in a loop until it is
 * marked finished, sleeping 5 ms between passes.
 */
package CVS.K.algo;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

class SchedulerThread extends WorkerThread
{
	final Scheduler owner;
	
	public SchedulerThread(Scheduler scheduler)
	{
		super("ALGO Runtime");
		this.owner = scheduler;
	}
	
	@Override
	public void markFinished() {
		super.markFinished();
	}
	
	@Override
	public void doWork()
	{
		while(!isFinished()) {
			owner.advance();

			try {
				Thread.sleep(5);
			}
			catch(Throwable ex) {
				// An interrupted sleep is only reported, and the loop continues until isFinished
				// is true.
				ErrorReporter.report(ex, getClass(), "ALGO - runtime - interrupted");
			}
		}
	}
}
