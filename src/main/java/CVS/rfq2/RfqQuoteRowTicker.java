package CVS.rfq2;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Timer task that calls RfqQuoteRow.refresh on each tick. The owner must be non-null.
 */
class RfqQuoteRowTicker extends ScheduledTask {
	final RfqQuoteRow owner;
	RfqQuoteRowTicker(RfqQuoteRow owner) {
		this.owner = Objects.requireNonNull(owner);
	}
	@Override
	public void execute() {
		this.owner.refresh();
	}
}
