/*
 * Serves the nrOfPositions QEL function, reporting how many positions a PositionFeed holds for a
 * provider, account, optional symbol and FilterKind. calculate submits a task to the QELPositions
 * context, and processNrOfPositions builds an OrderFilter, subscribes once to a feed from
 * MonitorRegistry and sends the first count. Each onPositions notification queues an
 * NrOfPositionsCallback on the same context to resend the count, until release unsubscribes and
 * hands the feed back through releaseSelectorMonitor.
 */
package CVS.k.b.a.a.orders;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.a.orders.monitors.FilterKind;
import CVS.k.b.a.a.orders.monitors.MonitorRegistry;
import CVS.k.b.a.a.orders.monitors.OrderFilter;
import CVS.k.b.a.a.orders.monitors.PositionFeed;
import CVS.k.b.a.a.orders.monitors.PositionListener;
import CVS.orderentry.SecurityCache;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

public class NrOfPositionsRequest extends AbstractFunction implements PositionListener {
	/**
	 * The field is null until the first successful processNrOfPositions and again after release,
	 * and sendPositionCount treats null as a cancelled request.
	 */
	private PositionFeed subscription;
		
	public NrOfPositionsRequest(String qelCommand, String[] args, QelServer server) {
		super(qelCommand, args, server);
	}
	
	@Override
	public void release() {
		if ( isClosed() )
			return;
		
		// Unsubscribing happens under the same lock that guards subscribing in
		// processNrOfPositions.
		synchronized(this) {
			if ( subscription != null ) {
				subscription.removeListener(this);
				MonitorRegistry.getInstance().releaseSelectorMonitor(subscription);
				subscription = null;
			}
		}
		
		super.release();
	}

	@Override
	public String getName() {
		return "nrOfPositions";
	}

	@Override
	public void calculate(String... args) {
		if (args == null) {
			reportError("Invalid arguments");
			return;
		}
		if (args.length != 4) {
			reportError("Invalid number of arguments");
			return;
		}

		NrOfPositionsTask task = new NrOfPositionsTask(this, args);
		ContextRegistry.getOrCreateInstance().getContext("QELPositions").submit(task);
	}
	
	void processNrOfPositions(final String[] args) {
		try {
			String provider = args[0].trim();
			if (provider == null || provider.length() == 0)
			{
				reportError("Provider not specified");
				return;
			}
			String domain = args[1].trim();
			if (domain == null || domain.length() == 0)
			{
				reportError("Account not specified");
				return;
			}
		
			boolean hasSymbolFilter = true;
			String symbol = args[2].trim();
			if (symbol == null || symbol.length() == 0) {
				hasSymbolFilter = false;
			}
			
			FilterKind filterKind = null;
			String filterString = args[3].trim();
			// An empty fourth argument, or a label for which FilterKind.fromLabel returns null,
			// falls back to FilterKind.ALL.
			if ( filterString != null && !filterString.isEmpty() ) {
				filterKind = FilterKind.fromLabel(filterString);
			}
			if ( filterKind == null ) {
				filterKind = FilterKind.ALL;
			}
			
			Contract contract = null;
			// With an empty symbol the contract stays null, and no security lookup is made.
			if (hasSymbolFilter) contract = SecurityCache.getInstance().getSecurity(symbol);
			
			OrderFilter filter = new OrderFilter(contract, filterKind);

			synchronized (this) {
				// There is no released flag here, so only isClosed stops a late run from
				// subscribing. Only the first run subscribes, and later arguments do not change
				// the filter.
				if ( isClosed() )
					return;
				
				if ( subscription == null ) {
					subscription = MonitorRegistry.getInstance().getSelectorMonitor(provider, domain, filter);
					subscription.addListener(this);
				}
			}
											
			// refresh position count
			sendPositionCount();
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "process nr of positions");
			reportError("Exception when trying to obtain the positions.");
		}
	}
	
	final void sendPositionCount() {
		// The field is read once into a local, so a concurrent release that nulls it cannot strike
		// between the check and the use.
		PositionFeed selector = subscription;
		
		if ( selector == null )
			// cancelled request
			return;
		
		int length = selector.getPositions().size();
		
		String result = Integer.toString(length);
		
		// The count is sent as a decimal string through reportError; for example, an empty feed
		// gives "0".
		reportError(result);
	}

	@Override
	public void onPositions(ObjectListView positions) {
		// The notified list is ignored, and the count is recomputed on the QELPositions context.
		NrOfPositionsCallback runnable = new NrOfPositionsCallback(this);
		ContextRegistry.getOrCreateInstance().getContext("QELPositions").submit(runnable);
	}
}
