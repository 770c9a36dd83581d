/*
 * Scheduled task that refreshes its SynthAskRow on every run; the owner must not be null.
 */
package CVS.rfq2;

import CVS.util.ScheduledTask;

import java.util.Objects;

class SynthAskTicker extends ScheduledTask {
	final SynthAskRow owner;
	SynthAskTicker(SynthAskRow owner) {
		this.owner = Objects.requireNonNull(owner);
	}
	@Override
	public void execute() {
		this.owner.refresh();
	}
}
