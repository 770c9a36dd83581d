package CVS.util;

import CVS.LifecycleObject;

/**
 * Stand-alone task runner managed by means of a queuing system.
 * Threads spawned by an instance of this class are all stopped automatically
 * when no new task has been queued for a minute.
 */
public final class NamedRunner extends LifecycleObject {

	/** Identification name of the runner instance. */
	private String name;
	/** Thread executing the enqueued tasks, null if idle. */
	private TaskWorker worker;
	/** Thread priority of the worker thread. */
	private int priority;
	

	// CONSTRUCTION
	
	/**
	 * Default constructor.
	 * @param name Identification string of the runner instance. Can be null.
	 */	
	protected NamedRunner(String name) {
		this.name = name;
		// 5 is Thread.NORM_PRIORITY, the default priority for new threads.
		this.priority = 5;
	}

	@Override
	protected synchronized void release() {
		// After release, enqueue ignores all new tasks.
		if (isReleased2()) return;
		// Kill the worker thread, if any
		stopWorker();
		super.release();
	}

	
	// PUBLIC METHODS
	
	/**
	 * Dispatch a new task to the runner.
	 * The task will be executed asynchronously in a separate thread.
	 * <p>This method is thread-safe and can be called from any point.
	 * @param task The task to be run. Can be safely null or released.
	 */
	public synchronized void execute(Runnable task) {
		// The wrapper lets RunnableTask.run catch and report anything the plain Runnable throws.
		enqueue(new RunnableWrapper(this, task));
	}
	
	/**
	 * Add a task to the internal queue, it will get executed as soon as previously added tasks are finished.
	 * <p>This method is thread-safe and can be called from any point.
	 * @param task The task to be enqueued. Can be safely null or released.
	 */
	public synchronized void enqueue(RunnableTask task) {
		if (isReleased2()) return;
		// A worker that stopped itself after idling is recreated here on demand.
		ensureWorker();
		this.worker.enqueue(task);
	}

	public void submit(RunnableTask task) {
		enqueue(task);
	}

	public void post(RunnableTask task) {
		enqueue(task);
	}

	public void addTask(RunnableTask task) {
		enqueue(task);
	}

	public void schedule(RunnableTask task) {
		enqueue(task);
	}

	public void add(RunnableTask task) {
		enqueue(task);
	}

	public void register(RunnableTask task) {
		enqueue(task);
	}

	/**
	 * Set the priority of the worker thread of this object.
	 * NOTE: The priority applies to all worker threads, even ones spawned after the call to this setter.
	 * <p>This method is thread-safe and can be called from any point.
	 * @param priority The desired priority.
	 */
	public void setPriority(int priority) {
		// Sanitize the priority argument
		priority = Math.min(Math.max(priority, 1), 10);
		// The value is already clamped to 1..10, e.g. 0 becomes 1 and 15 becomes 10. An unchanged
		// value skips the worker update.
		if (this.priority == priority) return; // don't need to do anything
		this.priority = priority;
		
		// Apply the priority to the current worker thread, if present
		synchronized (this) {
			// ensureWorker applies the stored priority, so later workers inherit the setting.
			if (this.worker != null) {
				worker.setPriority(priority);
			}
		}
	}
	
	/**
	 * Whether the given object is the worker thread of this runner.
	 * @param object The object to be asked about.
	 * @return {@code true} if the object identifies as the current worker thread, {@code false} otherwise.
	 */
	public boolean isWorkerThread(Thread object) {
		if (isReleased2()) return false;
		synchronized (this) {
			return worker == object;
		}
	}
	
	
	// PRIVATE METHODS
	
	/**
	 * Create a new {@link TaskWorker} if no one is present.
	 */
	private void ensureWorker() {
		// Every caller in this class already holds the lock, through the synchronized enqueue.
		if (this.worker == null) {
			synchronized (this) {
				if (this.worker == null) {
					this.worker = new TaskWorker(this, "Runner["+this.name+"]");
					this.worker.setPriority(priority);
					this.worker.start();
				}
			}
		}
	}
	
	/**
	 * Stop the current worker thread if present.
	 */
	final void stopWorker() {
		if (this.worker != null) {
			synchronized (this) {
				if (this.worker != null) {
					// markFinished destroys the queue, so tasks not yet run are dropped. Clearing
					// the field makes the next enqueue start a fresh worker.
					worker.markFinished();
					this.worker = null;
				}
			}
		}
	}

}
