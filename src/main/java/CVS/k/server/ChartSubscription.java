/*
 * Ties a chart's ColumnSource to a list of RtdFunction handlers for QelServer. dispose removes
 * each handler's topic name from the server's subscriptions map, marks the handler closed and
 * empties the list. It runs under this subscription's own lock, not the server map's.
 */
package CVS.k.server;

import CVS.chart.ColumnSource;
import CVS.collections.ObjectList;
import CVS.k.b.a.functions.rtd.RtdFunction;

import java.util.Objects;

public class ChartSubscription
{
	private ColumnSource key;
	private ObjectList handlers;
	final QelServer server;
	
	public ChartSubscription(QelServer server, ColumnSource key)
	{
		Objects.requireNonNull(server);
		this.server = server;
		
		this.key = key;
		handlers = new ObjectList();
	}
		
	public synchronized void dispose()
	{
		for(int i = 0; i < handlers.size(); i++)
		{
			RtdFunction subscription = (RtdFunction)handlers.get(i);
			server.subscriptions.remove(subscription.getTopicName());
			subscription.markClosed();
		}
		
		handlers.clear();
	}
	
}
