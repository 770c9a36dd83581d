/*
 * Answers quote requests for contracts on behalf of CQG without delivering data itself.
 * getQuoteSetFor and getDataSetFor return a new registration object when CQG can handle a
 * contract, and null otherwise. In console or servlet builds the order entry adapter given to the
 * constructor decides. Otherwise every live, connected CQG session that is an instrument filter is
 * asked, and the first to accept wins. getBidMap and getTradeMap apply these checks per
 * instrument; the ask and volume maps are null, addQuote and removeQuote only log, and
 * removeFields does nothing.
 */
package CVS.cqg.adapter;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ComContract;
import CVS.r.order.AccountSettings;
import CVS.order.ConnectionState;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.quotes.ObservableDataSet;
import CVS.quotes.BidAskMode;
import CVS.quotes.DataSetAccess;
import CVS.quotes.MarketDepthFeed;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.dom.connection.InstrumentFilter;
import CVS.dom.connection.TradingSession;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;

import java.util.HashMap;
import java.util.Iterator;

public class CqgQuoteDataSource implements DataSetAccess 
{
	/**
	 * Debug output follows GUI mode and is fixed when the object is created.
	 */
	private boolean				debugLogging 	= CVSApplication.isGuiMode();
	private CqgOrderEntryAdapter orderEntryAdapter;

	public CqgQuoteDataSource(CqgOrderEntryAdapter orderEntryAdapter) 
	{
		this.orderEntryAdapter = orderEntryAdapter;
	}
	
	
	@Override
	public MarketDepthFeed getQuoteSetFor(ComContract contract) 
	{
		if (debugLogging)
			ConsoleLogger.println("[.........]COM-CQG-DS:@"+BidAskMode.NO_BID_ASK+" registering (validating): "+contract);
			
		try 
		{
			if (ProductConfig.isConsoleOrServlet()) 
			{
				// Console and servlet builds do not consult the live account book; the adapter
				// alone decides whether the contract is supported.
				if (orderEntryAdapter.isContractSupported(contract))
					return new CqgQuoteRegistration(this);
				else
					return null;
			} 
			else 
			{
				// The session list is rebuilt on every call, so a session that connects or drops
				// is seen at the next request.
				ObjectListView connectionList = getLiveCQGConnections();
		
				for (Iterator i = connectionList.iterator(); i.hasNext();) 
				{
					InstrumentFilter element = (InstrumentFilter) i.next();
					// One accepting session is enough; an empty list, for example with no CQG
					// session connected, gives null.
					if (element.accepts(contract))
						return new CqgQuoteRegistration(this);
				}
				return null;
			}
		} 
		catch (Exception e) 
		{
			// Errors from either check are reported, and the contract is treated as unsupported.
			ErrorReporter.report(e, getClass(), "Exception when validating contract "+contract+" to CQG oe");
			return null;
		}
	}

	@Override
	public HashMap getBidMap(ObjectListView instruments) 
	{
		HashMap map = new HashMap();
		MarketDepthFeed qidfData = null;

		for (Iterator i = instruments.iterator(); i.hasNext();) 
		{
			ComContract contract = (ComContract) i.next();
			
			qidfData = null;
			
			try 
			{
				qidfData = getQuoteSetFor(contract);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			// Unsupported contracts still get an entry mapped to null, so the map has a key for
			// each distinct instrument.
			map.put(contract, qidfData);
		}
		return map;
	}

	@Override
	public HashMap getAskMap(ObjectListView instruments) 
	{
		return null;
	}

	@Override
	public void loadFields(ObjectListView instruments) 
	{
		for (Iterator i = instruments.iterator(); i.hasNext();) 
		{
			ComContract contract = (ComContract) i.next();
			
			// Each instrument goes through addQuote, which only writes a debug line.
			addQuote(contract);
		}
	}

	@Override
	public void addQuote(ComContract contract) 
	{
		if (debugLogging)
			ConsoleLogger.println("[.........]COM-CQG-DS:@"+BidAskMode.NO_BID_ASK+" unregistering: "+contract);
	}

	@Override
	public ObservableDataSet getDataSetFor(ComContract contract) 
	{
		if (debugLogging)
			ConsoleLogger.println("[.........]COM-CQG-DS:@"+BidAskMode.TOP_BID_ASK+" registering (validating): "+contract);
			
		try 
		{
			if (ProductConfig.isConsoleOrServlet()) 
			{
				if (orderEntryAdapter.isContractSupported(contract))
					return new CqgTopQuoteRegistration(this);
				else
					return null;
			} 
			else 
			{
				ObjectListView connectionList = getLiveCQGConnections();
		
				for (Iterator i = connectionList.iterator(); i.hasNext();) 
				{
					InstrumentFilter element = (InstrumentFilter) i.next();
					if (element.accepts(contract))
						return new CqgTopQuoteRegistration(this);
				}
				return null;
			}
		} 
		catch (Exception e) 
		{
			ErrorReporter.report(e, getClass(), "Exception when validating contract "+contract+" to CQG oe");
			return null;
		}
	}

	@Override
	public HashMap getTradeMap(ObjectListView instruments) 
	{
		HashMap map = new HashMap();
		ObservableDataSet qidfData = null;

		for (Iterator i = instruments.iterator(); i.hasNext();) 
		{
			ComContract contract = (ComContract) i.next();

			qidfData = null;

			try 
			{
				qidfData = getDataSetFor(contract);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			map.put(contract, qidfData);
		}
		return map;
	}

	@Override
	public HashMap getVolumeMap(ObjectListView instruments) 
	{
		return null;
	}

	@Override
	public void removeFields(ObjectListView instruments) 
	{
	}

	@Override
	public void removeQuote(ComContract contract) 
	{
		if (debugLogging)
			ConsoleLogger.println("[.........]COM-CQG-DS:@"+BidAskMode.TOP_BID_ASK+" unregistering: "+contract);
	}
	
	
	private ObjectListView getLiveCQGConnections()
	{
		// Walks every account setting in the live-mode book. A setting qualifies only if its mode
		// is CQG and the coordinator reports its session connected; a missing session counts as
		// disconnected.
		Account sob = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
		
		ObjectList connectionList = new ObjectList(10);
		OrderEntryAPI sa_coord = OrderEntryAPI.getInstance();
		
		try 
    {
			ObjectListView list = sob.getSettingsList();
			AccountSettings settings = null;
			
			for (int i = 0; i < list.size(); i++) 
			{
				settings = (AccountSettings) list.get(i);
				TradingSession connection = sa_coord != null ? sa_coord.getBookState(settings) : null;
		    
				ConnectionState state = connection != null ? connection.getConnectionState() : ConnectionState.DISCONNECTED;
		    if (settings.getMode() == FeedSource.CQG && state == ConnectionState.CONNECTED) 
			  {
		      // The session is fetched again from the book, not from the coordinator, and is kept
		      // only if it also implements InstrumentFilter.
		      TradingSession instrumentFilter = sob.getTradingSession(settings);
			    if (instrumentFilter != null) 
			    {
						if( instrumentFilter instanceof InstrumentFilter )
				      connectionList.add((InstrumentFilter) instrumentFilter);
			    }
			  }
			}
		} 
		catch (Exception ex)
		{
			// If the book is null or any lookup throws, the error is reported and the sessions
			// collected up to that point are still returned.
			ErrorReporter.report(ex, this.getClass(), "CommodityQuotesCQGDSValidator - getLiveCQGConnections");
		}
		
		return connectionList.getView();
	}
}
