/*
 * Market data source for a CQG connection without order entry; it streams nothing and only answers
 * whether a contract may be subscribed. Each per-contract lookup asks its CqgExchangeValidator
 * whether the contract's exchange was validated and returns a null-object subscription if so, or
 * null otherwise; the map methods repeat that lookup for every contract in a list. Register and
 * unregister calls only print a trace in GUI mode.
 */
package CVS.cqg.nonoe.validation;

import CVS.CVSApplication;
import CVS.collections.ObjectListView;
import CVS.contract.ComContract;
import CVS.quotes.BidAskMode;
import CVS.quotes.DataSetAccess;
import CVS.quotes.MarketDepthFeed;
import CVS.quotes.ObservableDataSet;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;

import java.util.HashMap;

public class NonOeMarketDataSource implements DataSetAccess {
	/**
	 * Console tracing is on only in GUI mode, fixed when this source is built.
	 */
	private boolean debugEnabled = CVSApplication.isGuiMode();
	
	public NonOeMarketDataSource(CqgExchangeValidator owner) {
		this.owner = owner;
	}
	/**
	 * Returns a placeholder feed when the contract's exchange is validated, otherwise null.
	 */
	@Override
	public MarketDepthFeed getQuoteSetFor(ComContract c) {
	    if(debugEnabled) {
	    	ConsoleLogger.println("[.........]COM-NonOE-CQG-DS:@" + BidAskMode.NO_BID_ASK + " registering (validating): " + c);
	    }
        int failRenewal = 0;
        try {
        	// May block on a load of market data enablements the first time it runs after login.
        	if(!owner.isContractValidated(c)) {
                return null;
            }
             return new NullRealTimeSubscription(this);
        } catch(Exception ex) {
        	ErrorReporter.report(ex, getClass(), "Exception when validating contract " + c + " to Non Oe CQG connection");
        }	
        return null;
	}
	/**
	 * @return a map of each given contract to its quote set, or to null when not validated.
	 */
	@Override
	public HashMap getBidMap(ObjectListView contracts) {
		final HashMap map = new HashMap();
		
		for(ComContract c : (Iterable<ComContract>)contracts) {
			MarketDepthFeed depthSet = null;
			try {
				depthSet = getQuoteSetFor(c);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Contracts that fail validation or throw still get a key, mapped to null.
			map.put(c, depthSet);
		}
		return map;
	}

	@Override
	public HashMap getAskMap(ObjectListView contracts) {
		// No ask data is offered; callers get null, not an empty map.
		return null;
	}

	@Override
	public void loadFields(ObjectListView contracts) {
		for(ComContract c : (Iterable<ComContract>)contracts) {
			addQuote(c);
		}
	}
	@Override
	public void addQuote(ComContract c) {
		if(debugEnabled) {
	    	ConsoleLogger.println("[.........]COM-NonOE-CQG-DS:@" + BidAskMode.NO_BID_ASK + " unregistering: " + c);
	    }
	}
	
	@Override
	public ObservableDataSet getDataSetFor(ComContract c) {
		if(debugEnabled) {
	    	ConsoleLogger.println("[.........]COM-NonOE-CQG-DS:@" + BidAskMode.TOP_BID_ASK + " registering (validating): " + c);
	    }
        int failRenewal = 0;
        try {
        	if(!owner.isContractValidated(c)) {
                return null;
            }
            return new NullLevel2Subscription(this);
        } catch(Exception ex) {
        	ErrorReporter.report(ex, getClass(), "Exception when validating contract " + c + " to Non Oe CQG connection");
        }	
        return null;	
	}

	@Override
	public HashMap getTradeMap(ObjectListView contracts) {
		HashMap map = new HashMap();
		for(ComContract c : (Iterable<ComContract>)contracts) {
			ObservableDataSet dataSet = null;
			try {
				dataSet = getDataSetFor(c);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			map.put(c, dataSet);
		}
		return map;
	}

	@Override
	public HashMap getVolumeMap(ObjectListView contracts) {
		return null;
	}

	/**
	 * Nothing is held per contract, so there is nothing to remove.
	 */
	@Override
	public void removeFields(ObjectListView contracts) {
	}

	@Override
	public void removeQuote(ComContract c) {
		if(debugEnabled) {
	    	ConsoleLogger.println("[.........]COM-NonOE-CQG-DS:@" + BidAskMode.TOP_BID_ASK + " unregistering: " + c);
	    }		
	}

	private CqgExchangeValidator owner;
}
