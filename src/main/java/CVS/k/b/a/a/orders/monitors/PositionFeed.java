/*
 * Keeps a filtered list of positions or orders for one account and instrument and pushes each new
 * list to registered PositionListeners. The constructor subscribes to a provider monitor from
 * MonitorRegistry. Once an account is known, attach subscribes to its AccountMonitor and asks the
 * RefreshScheduler for a rebuild, which replaces the stored list. detach drops the account
 * subscription and publishes an empty list, and reset releases the monitors and owned lists.
 */
package CVS.k.b.a.a.orders.monitors;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.OrderEntry;
import CVS.util.ErrorReporter;

public class PositionFeed extends UsageCounter implements Refreshable
{
	private AccountMonitor subscription;
	private PositionFeedUpdates updateListener;
	private ProviderMonitor feed;
	
	private ObjectList listeners;
	
	private String account;
	private String instrument;
	
	private OrderFilter filter;
	
	private ObjectList positions;	
	
	private RefreshScheduler refresher;
	
	PositionFeed(String account, String instrument, OrderFilter filter)
	{
		this.account = account;
		this.instrument = instrument;
		this.filter = filter;
		
		this.positions = new ObjectList();
		this.listeners = new ObjectList(5);
		
		this.refresher = new RefreshScheduler(this);
		
		this.updateListener = new PositionFeedUpdates(this);
		this.feed = MonitorRegistry.getInstance().getProviderMonitor(account, instrument);
		this.feed.addListener(updateListener);
		// When the provider already knows the account, the feed attaches at once and schedules its
		// first rebuild.
		if (this.feed.getAccount() != null)
			attach(this.feed.getAccount());
	}
	
	@Override
	void reset()
	{
		if (subscription != null)
		{
			subscription.removeListener(updateListener);
			MonitorRegistry.getInstance().releaseAccountMonitor(subscription);
			subscription = null;
		}
		
		if (feed != null)
		{
			feed.removeListener(updateListener);
			MonitorRegistry.getInstance().releaseProviderMonitor(feed);
			feed = null;
		}
		
		// Releasing the scheduler drops its owner, so a task already queued no longer reaches
		// rebuild; filter and subscription end up null as well.
		refresher.release();
		listeners.release();
		positions.release();
		filter = null;
		super.reset();
	}
	
	final void refresh()
	{
		refresher.schedule();		
	}
	
	public boolean matches(String account, String instrument, OrderFilter filter)
	{
		return this.account.equals(account) 
				&& this.instrument.equals(instrument)
				&& this.filter.equals(filter);
	}
	
	public AccountDescription getData()
	{
		return subscription == null ? null : subscription.getAccount();
	}
	
	public ObjectListView getPositions()
	{		
		return positions.getView();
	}
	
	@Override
	public void rebuild()
	{
		// Fields are read once into locals so a concurrent detach or reset that nulls them cannot
		// change them partway through.
		AccountMonitor subscription = this.subscription;
		OrderFilter filter = this.filter;			
		
		if (subscription == null || filter == null)
			return;
		
		ObjectList result = new ObjectList();
		try
		{
			if (filter.getSymbol() != null)
			{				
				NetPosition position = subscription.getNetPosition(filter.getSymbol());
				// With a contract set, NET keeps that single position and the other kinds take the
				// orders from its snapshot.
				if (filter.getKind() == FilterKind.NET)
				{
					if (filter.acceptsPosition(position))
					{
						result.add(position);
					}
				} else
				{
					ObjectListView snapshot = position.getPositionSnapshot();
					synchronized (snapshot.getList())
					{
						for (OrderEntry order : (Iterable<OrderEntry>) snapshot)
						{
							if (filter.acceptsOrder(order))
								result.add(order);
						}
					}					
				}
			} else
			{
				ObjectListView netPositions = subscription.getNetPositions();
				if (netPositions != null)
				{
					synchronized (netPositions.getList())
					{					
						result.addAll(filter.filterPositions(netPositions));
					}
				}				
			}
		} catch (Throwable ex)
		{
			// On any failure the error is reported and whatever was collected so far still
			// replaces the stored list below.
			ErrorReporter.report(ex, this.getClass(), "RTD - rebuild the positions set for account: " + getData() + ", filter: " + filter);			
		}

		// The new list is built outside the lock; only the swap holds positions, and listeners
		// receive a view of it afterwards.
		synchronized (positions)
		{
			positions.clear();
			positions.addAll(result.getView());		
		}
		notifyListeners(positions.getView());
		
		result.release();
	}
	
	public void addListener(PositionListener listener)
	{
		listeners.add(listener);
	}
	
	public void removeListener(PositionListener listener)
	{
		listeners.removeIdentity(listener);
	}
	
	private void notifyListeners(ObjectListView items)
	{
		synchronized(listeners)
		{
			for (PositionListener listener : (Iterable<PositionListener>) listeners)
			{
				listener.onPositions(items);
			}
		}
	}
	
	void attach(AccountDescription account)
	{
		subscription = MonitorRegistry.getInstance().getAccountMonitor(account);
		subscription.addListener(updateListener);
		refresh();
	}
	
	void detach(AccountDescription account)
	{		
		if (subscription != null)
		{
			subscription.removeListener(updateListener);
			MonitorRegistry.getInstance().releaseAccountMonitor(subscription);
			subscription = null;
		}
		
		synchronized (positions)
		{
			positions.clear();
		}
		notifyListeners(positions.getView());
	}


	
	/**
	 * Keeps the text before the first underscore, prefixed with NET for a NET filter: "AB_C" gives
	 * "AB", or "NETAB". Null or empty gives " - ", and a string of only underscores splits to
	 * nothing and is returned as is.
	 */
	public String formatSymbol(String symbol, OrderFilter filter)
	{
		if (symbol == null || symbol.isEmpty())
		{
			return " - ";
		}
		String[] parts = symbol.split("_");
		if (parts.length == 0)
		{
			return symbol;
		}
		symbol = parts[0];
		if (filter.getKind() == FilterKind.NET)
		{
			return FilterKind.NET.name() + symbol;
		}
		return symbol;
	}		
}
