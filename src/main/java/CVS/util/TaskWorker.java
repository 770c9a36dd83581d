package CVS.util;

import java.util.Objects;

import CVS.collections.Queue2;

/**
 * Thread that runs tasks passed to it from a queue.
 * Each instance of this class is owned by a {@link NamedRunner} object,
 * and will stop as soon as no task is queued for a given time.
 */
class TaskWorker extends WorkerThread {
	
	/** Delay after which the worker stops when inactive. */
	private static final int ACTIVITY_DELAY = 60*1000; // 1 minute

	/** The runner owning an instance of this thread. */
	final NamedRunner owner;
	
	/** The time at which the worker was last active. */
	private long lastActivity;
	/** The list of tasks to be run. */
	private Queue2 taskQueue;
	/** True if a task is currently being processed. */
	private boolean busy;


	public TaskWorker(NamedRunner owner, String name) {
		super(name);
		this.owner = Objects.requireNonNull(owner);
		
		// Initialise members
		this.taskQueue = new Queue2();
		this.lastActivity = System.currentTimeMillis();
	}
	
	@Override
	public void markFinished() {
		// Locks the owner, the same monitor NamedRunner uses, so finishing cannot interleave with
		// enqueue or stopWorker.
		synchronized (owner) {
			if (isFinished()) return;
			taskQueue.destroy();
			super.markFinished();
		}
	}

	@Override
	public void doWork() {
		// Execute pending tasks, if any
		while (true) {
			RunnableTask task = null;
			
			// Stop the worker once it has been idle for too long
			synchronized (owner) {
				// The idle check and stopWorker happen under the owner lock, so no enqueue can
				// slip in between them. lastActivity changes only on enqueue, so the minute counts
				// from the last enqueue, not from the last task run.
				if ((taskQueue.size() == 0)
				&&  (System.currentTimeMillis() - lastActivity > ACTIVITY_DELAY)) {
					// Auto-release the worker thread
					this.owner.stopWorker();
					break;
				}
			}
			
			// Run all pending tasks
			while (((task = (RunnableTask)taskQueue.pop()) != null)
					&& !isFinished()) {
				// isFinished is tested after popping, so a task popped once the worker has
				// finished is discarded unrun.
				this.busy = true;
				try {
					task.run();
				} catch (Throwable e) {
					ErrorReporter.report(e, getClass(), "execute task in the runner "+getId());
				}
				this.busy = false;
			}
			
			// Stop if finished
			if (isFinished()) {
				break;
			}
			
			// Pause a moment before resuming activity
			try {
				// The queue is polled every 10 ms rather than waited on.
				Thread.sleep(10);
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass(), "execute runner thread");
			}
		}
	}

	/**
	 * Enqueue a task to be processed by the thread.
	 * @param task The task to be run. Can be safely null or released.
	 */
	public void enqueue(RunnableTask task) {
		if (isFinished()) return;
		// Each enqueue restarts the idle timeout.
		this.lastActivity = System.currentTimeMillis();
		this.taskQueue.push(task);
	}

}
