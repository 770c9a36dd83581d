package CVS.rfq2;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Timer task that calls KeyHandler.refresh on each tick. The owner must be non-null.
 */
class KeyHandlerTicker extends ScheduledTask {
	final KeyHandler owner;
	KeyHandlerTicker(KeyHandler owner) {
		this.owner = Objects.requireNonNull(owner);
	}
	@Override
	public void execute() {
		this.owner.refresh();
	}
}
