package CVS.ComponentsV2.listener;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Deferred task that asks its owner to check whether the mouse left; owner must not be null.
 */
class MouseOverCheckTask extends RunnableTask {
	/**
	 * The associated owner.
	 */
	final MouseOverMonitor owner;

	/**
	 * @param owner
	 *            The associated owner.
	 */
	MouseOverCheckTask(MouseOverMonitor owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	/**
	 * Task implementation.
	 */
	@Override
	public void execute() {
		owner.verifyExited();
	}
}
