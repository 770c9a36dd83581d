package CVS.exchange.data;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Exchange;
import CVS.contract.FeedType;
import CVS.contract.TradingMode;
import CVS.util.ErrorReporter;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Maintains a list of providers for exchanges and instrument types. The data provider list is keyed
 * by the exchange id and instrument type. 
 */
public class ProviderManager
	extends LifecycleObject
{
	//	List of available providers keyed by the exchange id
	
	private HashMap managersByKey;
	
	/**
	 * Construct provider manager
	 */
	public ProviderManager()
	{
		// Keys are the strings made by buildKey plus the fixed keys "stocks" and "indices". Each
		// value is an ObjectList of FeedType.
		managersByKey = new HashMap();
	}
	
	/**
	 * Release the resources allocated to this object
	 */
	@Override
	public void release()
	{
		//	Check if the object has already been released
		
		if ( isReleased2())
			return;
			
		//	Clear the providers
			  	
	  	clearAll();
			
		//	Call the base class, marks the object as released
		
		super.release();
	}
	
	/**
	 * Clear the provider list
	 */
	public void clearAll()
	{
    	try
    	{
	  		//	Disable thread access to the provider list
				
			synchronized ( managersByKey)
			{
				//	Release the provider lists
				
				Iterator iter = managersByKey.values().iterator();
				// Each list is released before the map is emptied, so no list is dropped
				// unreleased.
				while ( iter.hasNext())
				{
					((ObjectList)iter.next()).release();
				}
				managersByKey.clear();
			}
    	}
    	catch (Throwable ex)
    	{
    		ErrorReporter.report( ex, getClass(), "Exchanges Data - clear the providers manager");
    	}
	}

    /**
	 * Find the provider that is associated with the specified exchange and contract type
	 * 
     * @param exchDetail Exchange
     * @param instrType TradingMode
     * @return ObjectListView
     */
    public ObjectListView getProvider( final Exchange exchDetail, final TradingMode instrType)
    {
    	ObjectListView dataProvider = null;
    	
    	try
    	{
	    	//	Generate the provider key based on the exchange and instrument type
	    
	    	String providerKey = buildKey( exchDetail, instrType);
      
	    	//	Search for the provider list for the exchange and contract type
      
	    	ObjectList dataProviders = (ObjectList)managersByKey.get( providerKey);
	    
	    	// Null only when nothing was ever added under this key. After removeProvider the list
	    	// stays in the map, so an empty view is returned instead.
	    	if ( dataProviders != null)
	    	{
	    		dataProvider = dataProviders.getView();
	    	}
    	}
    	catch (Throwable ex)
    	{
    		ErrorReporter.report( ex, getClass(), "Exchanges Data - get the providers for exchange");
    	}
    	
    	return dataProvider;
    }
  
    /**
	 * Associate a provider with an exchange
	 * 
     * @param exchDetail Exchange
     * @param instrType TradingMode
     * @param ds FeedType
     */
    public void addProvider( final Exchange exchDetail, final TradingMode instrType, final FeedType ds)
    {
    	try
    	{
	      	//	Generate the provider key based on the exchange and instrument type
      
	      	String providerKey = buildKey( exchDetail, instrType);

	      	//	Get the data providers list for the key
      
	      	ObjectList dataProviders = (ObjectList) managersByKey.get( providerKey);
      
	      	// The list for a key is created on its first provider.
	      	if ( dataProviders == null)
	      	{
	      		dataProviders = new ObjectList(1);
				managersByKey.put(providerKey, dataProviders);
	      	}

	      	//	Add the provider to the provider list for the data type
      
	      	if ( dataProviders.indexOfEqual( ds) < 0)
	      	{
	      		// A provider already found by indexOfEqual is not added a second time under the
	      		// same key.
	      		dataProviders.add(ds);
	      	}
    	}
    	catch (Throwable ex)
    	{
      		ErrorReporter.report( ex, getClass(), "Exchanges Data - associate the provider with exchange");
    	}
    }
  
	/**
	 * Create the key to find an exchange in the providers list
	 * 
	 * @param exchDetail Exchange
	 * @param instrType TradingMode
	 * @return java.lang.String
	 */
	private String buildKey( final Exchange exchDetail, final TradingMode instrType)
	{
		//	Create the provider key based on the supplied exchange and instrument types
		
		String providerKey = "";
		
		try
		{
   			// Name and mode text are joined with no separator. Exchange "X" with mode text "Y"
   			// gives "XY". With only one of them present, that part alone is the key. With neither,
   			// the key is "".
   			if ( exchDetail != null && instrType != null)
   				providerKey = exchDetail.getName()+instrType.toString();
   			else if ( exchDetail != null)
      			providerKey = exchDetail.getName();
   			else if ( instrType != null)
      			providerKey = instrType.toString();
		}
		catch (Throwable ex)
		{
      		ErrorReporter.report( ex, getClass(), "Exchanges Data - generate the key");
		}
    
    	return providerKey;
	}
  
  	/**
	 * Return the stock providers.
	 * 
  	 * @return ObjectListView
	 */
  	public ObjectListView getStockProvider()
  	{
  		ObjectListView dataProvider = null;

  		try
  		{
			//	Get the stocks providers
			
			ObjectList dataProviders = (ObjectList) managersByKey.get( "stocks");
			
			if ( dataProviders != null)
			{
				dataProvider = dataProviders.getView();
			}
  		}
  		catch (Throwable ex)
  		{
  			ErrorReporter.report( ex, getClass(), "Exchanges Data - get the providers for stocks");
  		}
  		
    	return dataProvider;
  	}
  
  	/**
	 * Add a stocks data provider to the existing providers
	 * 
  	 * @param ds FeedType
	 */
  	public void addStockProvider( final FeedType ds)
  	{
  		try
  		{
			//	Get the stocks providers
			
			String providerKey = "stocks";
			ObjectList dataProviders = (ObjectList) managersByKey.get( providerKey);
      				
			if ( dataProviders == null)
			{
				dataProviders = new ObjectList(1);
				managersByKey.put(providerKey, dataProviders);
			}
			
			//	Add the provider to the stocks providers list
			
			if ( dataProviders.indexOfEqual( ds) < 0)
			{
				dataProviders.add(ds);
			}
  		}
  		catch (Throwable ex)
  		{
  			ErrorReporter.report( ex, getClass(), "Exchanges Data - associate the provider with stocks");
  		}
  	}
  
   	/**
 	 * Return the index providers.
 	 * 
   	 * @return ObjectListView
 	 */
  	public ObjectListView getIndexProvider()
   	{
  		ObjectListView dataProvider = null;

  		try
  		{
			ObjectList dataProviders = (ObjectList) managersByKey.get( "indices");
			if ( dataProviders != null)
			{
				dataProvider = dataProviders.getView();
			}
  		}
  		catch (Throwable ex)
  		{
  			ErrorReporter.report( ex, getClass(), "Exchanges Data - get the providers for indices");
  		}
  		
    	return dataProvider;
   	}
  
   	/**
 	 * Add a index data provider to the existing providers
 	 * 
   	 * @param ds FeedType
 	 */
  	public void addIndexProvider( final FeedType ds)
   	{
 		try
 		{
			//	Get the index providers
			
			String providerKey = "indices";
			ObjectList dataProviders = (ObjectList) managersByKey.get( providerKey);
      				
			if ( dataProviders == null)
			{
				dataProviders = new ObjectList(1);
				managersByKey.put(providerKey, dataProviders);
			}
			
			//	Add the provider to the provider list for the data type
			
			if ( dataProviders.indexOfEqual( ds) < 0)
			{
				dataProviders.add(ds);
			}
 		}
 		catch (Throwable ex)
 		{
 			ErrorReporter.report( ex, getClass(), "Exchanges Data - associate the provider with indices");
 		}
   	}
  
   	/**
 	 * Return the provider for the specified id
 	 * 
   	 * @param idStr java.lang.String
   	 * @return FeedType
 	 */
  	public FeedType getProviderById( final String idStr)
   	{
  		FeedType prov = null;
    
   		try
   		{
   			// Returns the first provider with a matching code across all lists. HashMap order is
   			// unspecified, so when two providers share a code, which one is found is not fixed. A
   			// null idStr never matches.
   			Iterator iter = managersByKey.values().iterator();
   			while ( prov == null && iter.hasNext())
   			{
   				ObjectList dataProviders = (ObjectList) iter.next();
	
   				for ( int i = 0; i < dataProviders.size(); i++)
   				{
   					FeedType ds = (FeedType) dataProviders.get( i);
   				
   					if ( ds.getCode().equals( idStr))
   					{
   						prov = ds;
   						break;
   					}
   				}
   			} 			
   		}
   		catch (Throwable ex)
   		{
   			ErrorReporter.report( ex, getClass(), "Exchanges Data - get the provider for id");
   		}
    
    	return prov;
   	}
  
	/**
	 * Removes provider from provider list.
	 * 
	 * @param ds FeedType
	 */
	public void removeProvider( final FeedType ds)
	{
		try
		{ 	
	  		//	Search for the provider in the provider list
      
			Iterator iter = managersByKey.values().iterator();
			while ( iter.hasNext())
			{
				ObjectList dataProviders = (ObjectList) iter.next();
				// Removes by reference from every list. Emptied lists stay in the map.
				dataProviders.removeIdentity(ds);
			}
    	}
    	catch (Throwable ex)
    	{
      		ErrorReporter.report( ex, getClass(), "Exchanges Data - remove the provider");
    	}
	}
}
