/*
 * Serves the nrOfOrderIds QEL function, reporting how many orders an OrderFilterMonitor holds for
 * a provider, account and optional instrument, with an option to count only working orders.
 * calculate submits a task to the QELOrders context, and processNrOfOrders builds the filter,
 * subscribes once to a monitor from MonitorRegistry and sends the first count. Each later
 * ordersChanged notification queues an NrOfOrderIdsCallback on the same context to resend the
 * count, until release detaches the listener and returns the monitor to the registry.
 */
package CVS.k.b.a.a.orders;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.a.orders.monitors.MonitorRegistry;
import CVS.k.b.a.a.orders.monitors.OrderFilterMonitor;
import CVS.k.b.a.a.orders.monitors.OrderSetListener;
import CVS.k.b.a.a.orders.monitors.PositionFilter;
import CVS.orderentry.SecurityCache;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

public class NrOfOrderIdsRequest extends AbstractFunction implements OrderSetListener {
	private OrderFilterMonitor subscription;
	/**
	 * Set under the object lock by release, so a processNrOfOrders run that comes later does not
	 * subscribe again.
	 */
	private boolean released;
	
	public NrOfOrderIdsRequest(String qelCommand, String[] args, QelServer server) {
		super(qelCommand, args, server);
	}
	
	@Override
	public void release() {
		if ( isClosed() )
			return;
		
		synchronized(this) {
			released = true;
			if ( subscription != null ) {
				subscription.removeListener(this);
				MonitorRegistry.getInstance().releaseOrderFilterMonitor(subscription);
				subscription = null;
			}
		}
		
		super.release();
	}

	@Override
	public String getName() {
		return "nrOfOrderIds";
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

		NrOfOrderIdsTask task = new NrOfOrderIdsTask(this, args);
		ContextRegistry.getOrCreateInstance().getContext("QELOrders").submit(task);
	}
	
	void processNrOfOrders(final String[] args) {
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
		
			Contract contract = null;
			String symbol = args[2].trim();
			if (symbol == null) {
				reportError("Invalid instrument parameter");
				return;
			}
			// An empty symbol leaves contract null, and no security lookup is made.
			if (symbol.length() > 0) contract = SecurityCache.getInstance().getSecurity(symbol);
			
			String orderTypeString = args[3].trim();
			boolean  workingOnly = false;
			// Only "WRK", in any letter case, turns on workingOnly; any other value leaves it
			// false.
			if (orderTypeString != null && orderTypeString.equalsIgnoreCase("WRK")) {
				workingOnly = true;
			}
			
			PositionFilter filter = new PositionFilter(contract, workingOnly);

			synchronized (this) {
				// Closed and released are checked under the same lock as release, so a late task
				// cannot register a monitor after release has run. Only the first successful run
				// subscribes, so later arguments do not change the filter.
				if ( isClosed() || released )
					return;
				
				if ( subscription == null ) {
					subscription = MonitorRegistry.getInstance().getOrderFilterMonitor(provider, domain, filter);
					subscription.addListener(this);
				}
			}
											
			// refresh order count
			sendOrderCount();
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "process nr of orders");
			reportError("Exception when trying to obtain the nr of orders.");
		}
	}
	
	final void sendOrderCount() {
		// The field is read once into a local, so a concurrent release that sets it to null cannot
		// strike between the check and the use.
		OrderFilterMonitor selector = subscription;
		
		if ( selector == null )
			// cancelled request
			return;
		
		int length = selector.getOrders().size();
		
		String result = Integer.toString(length);
		
		// The count goes out as a decimal string through reportError; for example, 3 matching
		// orders gives "3".
		reportError(result);
	}

	@Override
	public void ordersChanged(ObjectListView positions) {
		// The count is recomputed on the QELOrders context instead of in the notifying thread, and
		// the passed list is not used.
		NrOfOrderIdsCallback runnable = new NrOfOrderIdsCallback(this);
		ContextRegistry.getOrCreateInstance().getContext("QELOrders").submit(runnable);
	}
}
