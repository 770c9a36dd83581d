/*
 * Latch that waits for four separate completion marks, in any order, and fires only once. The mark
 * that completes the set sets finished and passes an ActionTask to SwingUtils.invokeNowOrLater.
 * Any mark after that finds finished already set and triggers nothing.
 */
package CVS.contractview;

import java.util.Objects;

import CVS.util.SwingUtils;

/**
 * Tracks initialization states and defers callbacks until everything is ready.
 */
class ReadinessGate {
	private boolean sourceDone;
	private boolean configDone;
	private boolean dataDone;
	private boolean viewDone;

	private boolean finished;

	final DataDescriptorPanel target;

	public ReadinessGate(DataDescriptorPanel target) {
		Objects.requireNonNull(target);
		this.target = target;
	}

	public void markSourceDone() {
		sourceDone = true;
		if (isReady()) {
			dispatchReady();
		}
	}

	public void markConfigDone() {
		configDone = true;
		if (isReady()) {
			dispatchReady();
		}
	}

	public void markDataDone() {
		dataDone = true;
		if (isReady()) {
			dispatchReady();
		}
	}

	public void markViewDone() {
		viewDone = true;
		if (isReady()) {
			dispatchReady();
		}
	}

	private boolean isReady() {
		return !finished && sourceDone && configDone && dataDone && viewDone;
	}

	private void dispatchReady() {
		// finished is set before dispatch, so a repeated mark cannot dispatch a second task.
		finished = true;
		SwingUtils.invokeNowOrLater(new ActionTask(this));
	}
}
