/*
 * Collects RunnableTask jobs in a pending queue and runs them as a batch when runPending is
 * called. Jobs are moved into the running list while holding the pending queue's monitor, then run
 * outside it, after which the list is cleared.
 */
package CVS.depth.model;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.Queue2;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

class TaskQueue extends LifecycleObject
{
	private Queue2 pending;
	private ObjectList running;

	/**
	 * Constructor.
	 */
	public TaskQueue() {
		this.pending = new Queue2(1);
		this.running = new ObjectList(1);
	}

	@Override
	public void release()
	{
		if (isReleased2())
		{
			return;
		}

		this.running.release();
		this.pending.destroy();
		super.release();
	}

	/**
	 * Run pending.
	 */
	public void runPending()
	{
		// An unlocked emptiness check avoids taking the lock when there is nothing to run.
		if (this.pending.size() == 0)
		{
			return;
		}

		try 
		{
			synchronized (this.pending)
			{
				// cache pending jobs
				while (this.pending.size() > 0)
				{
					RunnableTask job = (RunnableTask) this.pending.pop();
					this.running.add(job);
				}
			}

			// execute jobs that are available
			for (int i = 0; i < this.running.size(); i++)
			{
				RunnableTask job = (RunnableTask) this.running.get(i);
				job.run();
			}

			// release jobs - after execution
			this.running.clear();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "DoM - tasks executor");
		}
	}
}
