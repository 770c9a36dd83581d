/*
 * Process-wide cache between contracts and user-defined strategy names, created lazily with
 * double-checked locking. resolveUdsName caches names only for single-leg orders and uses the
 * adapter's formatter on a miss; multi-leg orders are formatted on every call. resolveContractWith
 * reads the name cache first and asks the adapter on a miss. It caches a strategy only if its
 * category is allowed, or else the first allowed strategy with the same legs. Both maps are
 * written together under cacheLock.
 */
package CVS.cqg.adapter;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Strategy;
import CVS.r.order.MultiLegOrder;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;

import java.util.HashMap;

public class UdsContractResolver
{
	private HashMap contractsByUds = new HashMap();
	private HashMap udsByContract = new HashMap();
	private Object cacheLock = new Object();
	
	private static Object instanceLock = new Object();
	/**
	 * Declared volatile so a thread that skips the lock in getInstance sees a fully built
	 * instance.
	 */
	private static volatile UdsContractResolver instance;

  
  private UdsContractResolver()
  {
  }
 
  
  public static UdsContractResolver getInstance()
  {
    if (instance == null)
    {
      synchronized (instanceLock)
      {
        if (instance == null)
          instance = new UdsContractResolver();
      }
    }
    
    return instance;
  }
	
  
  public String resolveUdsName(MultiLegOrder order, CqgOrderEntryAdapter adapter)
  {
  	String udsName = null;
  	
  	if (order == null || adapter == null)
  		return udsName;
  	
  	Contract contract = null;
  	if (order.getLegCount() > 1)
  	{
  		// Multi-leg orders never touch the cache; the name is formatted on each call.
  		udsName = adapter.formatUdsName(order);
  	}
  	else
  	{
  		contract = order.getCurrentLegSecurity();
  		
	  	//try to pull from cache first:
	  	synchronized (cacheLock)
	  	{
	  		// The lock covers only map access and the formatter runs outside it, so concurrent
	  		// misses for one contract may each format and store the name.
	  		udsName = (String) udsByContract.get(contract);
	  	}
	  	
	  	//if not cached, compute:
	  	if (udsName == null)
	  	{
	  		udsName = adapter.formatUdsName(order);
	  		
	  		// A null name from the formatter is not cached, so the next call formats again.
	  		if (udsName != null)
	  		{
	  			synchronized (cacheLock)
			  	{
			  		udsByContract.put(contract, udsName);
			  		contractsByUds.put(udsName, contract);
			  	}
	  		}
	  	}
  	}
  	
  	return udsName;
  }
  
  
  public Contract resolveContract(String udsName)
  {
  	// Without an adapter, only names already cached resolve; a miss returns null.
  	return resolveContractWith(udsName, null);
  }
	
	public Contract resolveContractWith(String udsName, CqgOrderEntryAdapter adapter)
	{
		// Null or empty names return null before the cache is read.
		if (udsName == null || udsName.equals(""))
			return null;
		
		Contract c = null;
  	
  	//try to pull from cache first:
  	synchronized (cacheLock)
  	{
  		c = (Contract) contractsByUds.get(udsName);
  	}
  	
  	//if not cached, compute:
  	if (c == null)
  	{
  		if (adapter != null)
  		{
  			try
  			{
					c = adapter.lookupContract(udsName);
				}
  			catch (Exception ex)
				{
  				ErrorReporter.report(ex, getClass(), "Exception resolving CVS contract for UDS: " + udsName);
				}
  		}
  		
  		//additional checking: see if spread type is allowed - if not, look for a matching strategy with an allowed type
  	  try
	    {
  	    if (c instanceof Strategy)
	      {
	        Strategy strategy = (Strategy) c;
	        // Only strategies with an allowed category are cached here. A non-strategy contract
	        // from the adapter is returned without being cached.
	        if (CqgOrderEntryConfig.isSpreadLegAllowed(strategy.getCategory()))
	        {
	        	synchronized (cacheLock)
				  	{
				  		udsByContract.put(c, udsName);
				  		contractsByUds.put(udsName, c);
				  	}
	        }
	        else if (adapter != null)
	        {
	        	//look up strategies built from the same legs and take the first with an allowed type
	      		ObjectListView sList = strategy.getLegs();
	      		ObjectList contracts = null;
	      		
	      		// The search needs at least two legs. If no allowed match is found, the disallowed
	      		// strategy is still returned, uncached.
	      		if (sList != null && sList.size() > 1)
	        	{
	      			contracts = ServiceLocator.getInstance().getQuoteHandler().getOptions().getCache().findStrategiesWithLegs(sList);
	      			if (contracts != null && contracts.size() > 0)
	        		{
	      				for (Object con : contracts)
	      				{
	      					Strategy strat = (Strategy) con;
	      					if (strat != null && strat.getCategory() != null)
	      					{
	      						if (CqgOrderEntryConfig.isSpreadLegAllowed(strat.getCategory()))
	      		      	{
	      							c = (Contract) strat;
	      							
	      							synchronized (cacheLock)
	    						  	{
	    						  		udsByContract.put(c, udsName);
	    						  		contractsByUds.put(udsName, c);
	    						  	}
	      							break;
	      						}
	      					}
	      				}
	        		}
	        	}
	      	}
	      }
	    }
  	  catch (Throwable ex)
	    {
  	  	// A failure during the category check is reported, and whatever contract was resolved so
  	  	// far is returned.
  	  	ErrorReporter.report(ex, getClass(), "Exception checking if the resolved CVS strategy type is allowed for UDS: " + udsName);
	    }
  	}
		
		return c;
	}
}
