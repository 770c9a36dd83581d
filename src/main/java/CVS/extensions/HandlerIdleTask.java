package CVS.extensions;

import CVS.util.TimerTask;

import java.util.Objects;

/**
 * Provides a task responsible for idle check of an account connection.
 */
class HandlerIdleTask extends TimerTask {

	// the task host reference
	final WSAccountHandler owner;

	// activation flag
	private boolean active;

	// last time check in milliseconds
	private long lastCheck;

	// Create the object instance.
	HandlerIdleTask(final WSAccountHandler initOwner) {
		super();
		// The task keeps the owner for its whole life; a null owner is rejected here.
		Objects.requireNonNull(initOwner);
		owner = initOwner;
	}

	// Activate the object for execution.
	public void activate() {
		synchronized (this) {
			active = true;
		}
	}

	// Execute a task at regular interval.
	@Override
	public void execute() {
		// check the last idle time execution: 10 milliseconds
		if (System.currentTimeMillis() - lastCheck < 10) {
			// Skip runs that come under 10 ms after the last check. lastCheck starts at 0, so the
			// first run always passes.
			return;
		}

		// check the current state
		synchronized (this) {
			if (!active) {
				return;
			}
		}

		// check the idle interval: 2 minutes
		if (System.currentTimeMillis() - owner.getLastAccessTime() > 120 * 1000) {
			// the handler should be removed from the framework
			owner.removeFromManager();

			// the current task is not needed any longer
			synchronized (this) {
				// The task then deactivates, so the removal fires only once.
				active = false;
			}
		}

		// update the idle check time
		lastCheck = System.currentTimeMillis();
	}

}
