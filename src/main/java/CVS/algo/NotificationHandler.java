/*
 * Action filter used while unsubscribing: queued QuoteSnapshots go to their quote's dispatchQuote
 * and ChartUpdateTasks to notifyListenerUpdate, each answering true; any other action answers
 * false.
 */
package CVS.algo;

import java.util.Objects;

class NotificationHandler implements ActionFilter
{
	NotificationHandler(AlgoRuntime owner)
	{
		Objects.requireNonNull(owner);
	}
	
	@Override
	public boolean matches(Action2 action)
	{
		if (action instanceof QuoteSnapshot)
		{
			QuoteSnapshot task = (QuoteSnapshot)action;
			Quote quote = task.getOwner();
			quote.dispatchQuote(task);
			return true;
		}
		if (action instanceof ChartUpdateTask)
		{
			ChartUpdateTask task = (ChartUpdateTask)action;
			Chart chart = task.getOwner();
			chart.notifyListenerUpdate(task);
			return true;
		}
		return false;
	}
}
