package CVS.util;

import java.util.Objects;

/**
 * Timer callback that forwards each tick to the owning throttle's flush.
 */
class FlushTask extends ScheduledTask {

	/** The repaint throttle owning an instance of this task. */
	final RepaintThrottle owner;

	
	FlushTask(RepaintThrottle owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.flush();
	}
	
}
