package CVS.ui.options;

import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * The thread of a HighlightUpdater: drains its queue of highlight updates until it is asked to
 * stop, resting briefly whenever the queue has nothing to process.
 */
class HighlightWorker extends WorkerThread {
	private volatile boolean running = true;
	final HighlightUpdater owner;

	HighlightWorker(HighlightUpdater owner, String name) {
		super(name);
		this.owner = Objects.requireNonNull(owner);
		setDaemon(true);
	}

	/**
	 * The loop ends after the current pass.
	 */
	void requestStop() {
		running = false;
		interrupt();
	}

	@Override
	protected void doWork() {
		while (running) {
			if (!owner.drainUpdates()) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					// woken by requestStop; the loop condition decides
				}
			}
		}
	}
}
