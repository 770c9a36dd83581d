package CVS.trade.ticket;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Shows the placer's error message on the event thread.
 */
class ShowErrorTask extends RunnableTask
{
	final TradeTicketPlacer owner;
	private final String error;

	ShowErrorTask(TradeTicketPlacer owner, String error)
	{
		this.owner = Objects.requireNonNull(owner);
		this.error = error;
	}

	@Override
	protected void execute()
	{
		owner.showError(error);
	}
}
