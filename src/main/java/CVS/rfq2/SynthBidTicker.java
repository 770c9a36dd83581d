/*
 * Scheduled task whose every run refreshes the given SynthBidRow; a null owner is rejected.
 */
package CVS.rfq2;

import CVS.util.ScheduledTask;

import java.util.Objects;

class SynthBidTicker extends ScheduledTask {
	final SynthBidRow owner;
	SynthBidTicker(SynthBidRow owner) {
		this.owner = Objects.requireNonNull(owner);
	}
	@Override
	public void execute() {
		this.owner.refresh();
	}
}
