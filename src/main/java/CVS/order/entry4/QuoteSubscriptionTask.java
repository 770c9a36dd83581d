package CVS.order.entry4;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Moves the panel's quote subscription to its pending contract, on the order entry timer group.
 */
class QuoteSubscriptionTask extends ScheduledTask
{
	final ContingencyEntryPanel owner;

	QuoteSubscriptionTask(ContingencyEntryPanel owner)
	{
		super();
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void execute()
	{
		owner.updateQuoteSubscription();
	}
}
