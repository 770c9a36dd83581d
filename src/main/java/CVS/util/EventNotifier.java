package CVS.util;

import CVS.collections.ObjectList;

/**
 * Centralized class for handling event listeners.
 * Listeners should register/deregister from an {@link EventNotifier} in order
 * to listen to and react to any change that occurs. 
 */
class EventNotifier {

	/** List of registered listeners. */
	private ObjectList listeners = new ObjectList(1);
	/** The thread notifying and called by the listeners. */
	Thread thread;
	/** True if this event notifier is running. */
	private boolean running;
	/** Locking object for synchronisation of GUI access. */
	Object lock;
	
	
	/** Default constructor. */
	EventNotifier() {
		// Starts not running until ensureStarted finds the thread alive.
		this.running = false;
		this.lock = new Object();
	}

	/**
	 * Ensure the event notifier thread is running.
	 * If the thread hasn't been created yet, it is started by this method.
	 */
	void ensureStarted() {
		// Make sure the event notifier thread is properly started
		synchronized (lock) {
			// The thread is created only once. If it dies, it is neither restarted nor replaced,
			// and running is left unchanged.
			if (this.thread == null) {
				this.thread = new Thread(new EventNotifierLoop(this));
				this.thread.setDaemon(true);
				this.thread.start();
			}
			// Check if the worker thread is alive
			if (this.thread.isAlive()) {
				// Resume activity if it stopped
				setRunning(true);
			}
		}
	}

	/**
	 * Register a new listener to be available notify on events.
	 * @param listener The object to be added as a listener. Can be null.
	 */
	void addListener(Handler listener) {
		// Listeners are notified in the order added. Null and duplicates are accepted; a duplicate
		// is notified twice.
		listeners.add(listener);
	}

	/**
	 * Deregister a listener to be available notify on events.
	 * @param listener The object to be removed as a listener. Can be null.
	 */
	void removeListener(Handler listener) {
		// Remove from the listener list
		listeners.removeIdentity(listener);
	}

	/**
	 * Call all listeners registered to this notifier.
	 */
	final void notifyListeners() {
		// Respond to an event occurring on this dispatcher
		try {
			// A null or throwing listener ends the loop, so later listeners miss this event. The
			// exception is reported.
			for (int i=0; i<listeners.size(); i++) {
				((Handler)listeners.get(i)).handle();
			}
		} catch (Exception e) {
			ErrorReporter.report(e, getClass(), "Tools / CVSScreenshotsPreviewWindow - eventHappened");
		}
	}
	
	/**
	 * Find out whether the event dispatcher is currently running.
	 * @return {@code true} if the dispatcher is currently running, {@code false} if stopped.
	 */
	final boolean isRunning() {
		return this.running;
	}
	
	/**
	 * Set whether the event dispatcher is running.
	 * @param running {@code true} if the dispatcher is running, {@code false} otherwise.
	 */
	final void setRunning(boolean running) {
		this.running = running;
	}

}
