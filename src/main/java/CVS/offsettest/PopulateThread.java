package CVS.offsettest;

import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * The Class PopulateThread.
 */
class PopulateThread extends WorkerThread {
	
	/** The selector. */
	final OffsetSelector selector;
	
	/**
	 * Instantiates a new populate thread.
	 *
	 * @param selector the selector
	 * @param name the name
	 */
	PopulateThread(OffsetSelector selector, String name) {
		super(name);
		// A null selector fails at construction, before the thread starts.
		Objects.requireNonNull(selector);
		this.selector = selector;
	}

	/* (non-Javadoc)
	 * @see CVS.util.WorkerThread#doWork()
	 */
	@Override
	protected void doWork() {

		// This runs on this worker thread, not the event thread. The model ends by calling
		// refresh, which moves the listener calls onto the event thread.
		selector.model.populate();
	}

}
