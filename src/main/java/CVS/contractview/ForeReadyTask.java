package CVS.contractview;

import java.util.Objects;

import CVS.util.ScheduledTask;

/**
 * Refreshes the owner's foreground state once it is ready and in foreground mode.
 */
class ForeReadyTask extends ScheduledTask {
	final ReadyOwner owner;

	ForeReadyTask(ReadyOwner owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	/**
	 * Does nothing unless the owner is both ready and in FORE mode at run time.
	 */
	@Override
	public void execute() {
		if (owner.isReady() && owner.getMode() == ColorRole.FORE) {
			owner.refreshFore();
		}
	}
}
