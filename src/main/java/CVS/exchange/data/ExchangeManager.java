package CVS.exchange.data;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Exchange;
import CVS.contract.ExchangeData;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

import java.util.Iterator;

/**
 * Maintains the list of exchanges and the list of exchange pairs.
 */
public class ExchangeManager
	extends LifecycleObject
{
	//	List of available exchanges
	
	private ObjectList exchanges;
	
	//	Cached id snapshot
	
	private ObjectList exchSnapshot;
	
	//	List of pairs of exchanges/contracts
	
	private ObjectList pairs;
	
	/**
	 * Construct exchange manager
	 */
	public ExchangeManager()
	{
		// exchSnapshot stays null until getExchangeIds first builds it.
		exchanges = new ObjectList();
		pairs = new ObjectList();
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
			
    	try
    	{
	  		//	Disable thread access to the exchanges/pairs list
				
			synchronized ( this)
			{
				//	Clear the exchanges
				
				clearAll();

	  			//	Release the manager lists
			
				exchanges.release();
				// clearAll has already released every exchange, so the lists are empty when they
				// are released.
				pairs.release();
			}
    	}
    	catch (Throwable ex)
    	{
    		ErrorReporter.report( ex, getClass(), "Exchanges Data - release the exchanges manager");
    	}
		
		//	Call the base class, marks the object as released
		
		super.release();
	}
	
	/**
	 * Clear the exchanges and pairs list
	 */
	public void clearAll()
	{
    	try
    	{
	  		//	Disable thread access to the exchanges/pairs list
				
			synchronized ( this)
			{
				//	Clear the current exchange list
				
				for ( int i = 0; i < exchanges.size(); i++)
				{
					//	Release the current exchange
					
					Exchange curExch = (Exchange) exchanges.get( i);
					// The manager owns the exchanges it holds, so callers must not use an Exchange
					// after clearAll.
					curExch.release();
				}
				
				//	Clear the exchange list
				
				exchanges.clear();
				
				//	Clear the pairs list
				
				pairs.clear();
				
				//	Release the exchanges id snapshot
				
				if ( exchSnapshot != null)
				{
					// Dropping the snapshot makes the next getExchangeIds rebuild it from the
					// current list.
					exchSnapshot.release();
					exchSnapshot = null;
				}
			}
    	}
    	catch (Throwable ex)
    	{
    		ErrorReporter.report( ex, getClass(), "Exchanges Data - clear the exchanges manager");
    	}
	}

  	/**
	 * Add a new exchange to the exchanges list. If the exchange already exists in the list the active
	 * exchange will be returned. The id for each exchange in the list must be unique.
	 * 
  	 * @param newExch Exchange
  	 * @return Exchange
	 */
  	public Exchange addExchange( Exchange newExch)
  	{
  		try
  		{
  			//	Check if the exchange is valid
  			
  			if ( newExch != null)
  			{
				//	Disable thread access to the exchanges/pairs list
				
				synchronized ( this)
				{
  					//	Check if the exchange already exists in the list
  					
  					Exchange exch = getExchangeById( newExch.getName());
  			
  					// Uniqueness is by getName(). When the name already exists, the stored
  					// instance is returned and the argument is not added, so callers should use
  					// the return value.
  					if ( exch != null)
  						newExch = exch;
  					else
    				{
	      				//	Add the new exchange to the list
      
	      				exchanges.add( newExch);
	      				
		  				//		Clear the exchanges id list
		  		
		  				if ( exchSnapshot != null)
		  				{
		  					// The sorted id snapshot is now stale and is rebuilt on the next
		  					// getExchangeIds call.
		  					exchSnapshot.release();
		  					exchSnapshot = null;
		  				}
    				}
    			}
  			}
    	}
    	catch (Throwable ex)
    	{
      		ErrorReporter.report( ex, getClass(), "Exchanges Data - add a new exchange to the manager");
    	}
    	
    	// Null for a null argument. If an error was reported, this is the argument as passed.
    	return newExch;
  	}
  
  	/**
	 * Find the exchange in the list that has the specified exchange id
	 * 
  	 * @param exchId java.lang.String
  	 * @return Exchange
	 */
  	public Exchange getExchangeById( final String exchId) 
  	{
    	// addExchange calls this while already holding the lock. Java monitors are reentrant, so
    	// no deadlock occurs.
    	Exchange searchExch = null;
    
    	try
    	{
			//	Disable thread access to the exchanges/pairs list
				
			synchronized ( this)
			{
				//	Check if the exchange id string is valid
      
      			if ( exchId != null)
      			{
					//	Search the exchange list for the required exchange
	
					for ( int i = 0; i < exchanges.size(); i++)
					{
		  				//	Get the current exchange from the list
		  
		  				Exchange curExch = (Exchange) exchanges.get( i);
		  
		  				//	Check if the current exchange is the one we are looking for
		  
		  				if ( curExch.getName().equals( exchId))
		  				{
		    				searchExch = curExch;
		    				break;
		  				}
					}
				}
    		}
    	}
    	catch (Throwable ex)
    	{
      		ErrorReporter.report( ex, getClass(), "Exchanges Data - get exchange for id");
    	}
    
    	return searchExch;
  	}
  
  	/**
	 * Returns an iterator for the sorted exchange ids.
	 * 
  	 * @return Iterator
	 */
  	public Iterator getExchangeIds()
  	{
    	// Iterates the cached sorted name list. Null if building it failed.
    	Iterator exchIdEnum = null;
    
    	try
    	{
	  		//	Disable thread access to the exchanges list
	  
	  		synchronized ( this)
	  		{
				//	Check if we need to create the exchange id snapshot list
		
				if ( exchSnapshot == null)
				{
	  				//	Create the exchange id snapshot
      
    				exchSnapshot = new ObjectList( exchanges.size());
		
		    		//	Build the exchange names vector so we can sort the names in alphabetical order
      
		    		for ( int i = 0; i < exchanges.size(); i++)
		    		{
		      			//	Get the current exchange details
		      
		      			Exchange curExch = (Exchange) exchanges.get( i);
		      
		      			//	Add the exchange name to the sort vector
		      
		      			exchSnapshot.add( curExch.getName());
		    		}
		
		    		//	Sort the exchange names
      
		    		Sorter.sort( exchSnapshot);
				}
    
	    		//	Get an iterator for the exchange names
    
		    	exchIdEnum = exchSnapshot.iterator();
  			}
    	}
    	catch (Throwable ex)
    	{
      		ErrorReporter.report( ex, getClass(), "Exchanges Data - get exchanges id");
    	}
    
    	return exchIdEnum;
  	}
  
  	/**
	 * Return the list of defined exchanges
	 * 
  	 * @return ObjectListView
	 */
  	public ObjectListView getExchanges()
  	{
    	return exchanges.getView();
  	}
  
  	/**
	 * Return the list of pairs
	 * 
  	 * @return ObjectListView
	 */
  	public ObjectListView getPairs()
  	{
    	return pairs.getView();
  	}
  
  	/**
	 * Return the pair for the specified id string
	 * 
  	 * @param pairId java.lang.String
  	 * @return ExchangeData
	 */
  	public ExchangeData getPairById( final String pairId)
  	{
    	ExchangeData searchPair = null;
    
    	try
    	{
	  		//	Disable thread access to the pairs list
	  
	  		synchronized ( this)
	  		{
				//	Search for the required pair
	
				for ( int i = 0; i < pairs.size(); i++)
				{
		  			ExchangeData curPair = (ExchangeData) pairs.get( i);
		  
		  			// Pair ids are compared with ExchangeData.toString(), and the first match in
		  			// list order wins. A null pairId never matches.
		  			if ( curPair.toString().equals( pairId))
		  			{
		    			searchPair = curPair;
		    			break;
		  			}
				}
    		}
    	}
    	catch (Throwable ex)
    	{
      		ErrorReporter.report( ex, getClass(), "Exchanges Data - get exchanges session pair");
    	}
    
    	return searchPair;
  	}
  
  	/**
	 * Find the pair for an exchange and instrument data pair
	 * 
  	 * @param exchId java.lang.String
  	 * @param pairType byte
  	 * @return ExchangeData
	 */
  	public ExchangeData getPairForExchange( final String exchId, final byte pairType)
  	{
    	ExchangeData searchPair = null;
    	
    	try
    	{
	  		//	Disable thread access to the pairs list
	  
	  		synchronized ( this)
	  		{
				//	Search for the exchange id/pair type pair for the specified exchange
      
				for ( int i = 0; i < pairs.size(); i++)
				{
					//	Get the current pair from the list
				
					ExchangeData curPair = (ExchangeData) pairs.get( i);
		
					//	Check if the exchange id is in the current pair
		
					boolean idFound = false;
					// A pair matches only when exchId is among its symbols and pairType is among
					// its data bytes. The first such pair in list order is returned.
					String[] exchIds = curPair.getSymbols();
			
					for ( int j = 0; j < exchIds.length; j++)
					{
						if ( exchIds[ j].equals( exchId))
						{
			    			idFound = true;
			    			break;
						}
					}
			
					//	If the exchange id was found check if the pair types match
			
					if ( idFound == true)
					{
			    		//	Check if the required pair type is available
		    
			    		boolean pairFound = false;
			    		byte[] pairTypes = curPair.getData();
		    
						for ( int k = 0; k < pairTypes.length; k++)
						{
							if ( pairTypes[ k] == pairType)
							{
								pairFound = true;
								break;
							}
						}
				
						//	Check if we found the required pair for the exchange
				
						if ( pairFound == true)
						{
		    				//	We found the exchange/pair combination we were looking for
		
		    				searchPair = curPair;
		    				break;
						}
					}
				}
    		}
    	}
		catch (Throwable ex)
		{
      		ErrorReporter.report( ex, getClass(), "Exchanges Data - get pair for exchange");
		}
		
    	// Null when no pair matches or an error was reported.
    	return searchPair;
  	}
  
  	/**
	 * Add a new exchange/data pairs to the list
	 * 
	 * @param exchCodes java.lang.String[]
	 * @param dataTypes byte[]
	 * @param defExch java.lang.String
	 * @param exchTemp ObjectList
	 * @param exchKeys ObjectListView
	 * @param availPairs ObjectList
	 */
  	private void addPair( final String[] exchCodes, final byte[] dataTypes, final String defExch, final ObjectList exchTemp, final ObjectListView exchKeys, final ObjectList availPairs)
  	{
    	try
    	{
	  		//	Disable thread access to the pairs/contract types list
	  
	  		synchronized ( this)
	  		{
	    		//	Validate the exchanges codes
    
	    		int invalidCount = 0;
	    		// Counts codes missing from exchKeys. If every code is missing, the pair is
	    		// skipped. An empty exchCodes array also gives 0 == 0 and adds nothing.
	    		for ( int i = 0; i < exchCodes.length; i++)
	    		{
	      			//	Check if the current exchange exists
	      
	      			if ( exchKeys.indexOfEqual( exchCodes[ i]) < 0)
	        			invalidCount++;
	    		}
    
	    		//	If all the exchanges are invalid the pair is invalid. If some but not all 
	    		//	of the exchanges are invalid remove the invalid exchanges from list
    
	    		if ( invalidCount == exchCodes.length)
	      			return;

				//	Check if we need to filter the exchanges
	    
	    		String[]validExchCodes = null;
	    
	    		// Example: {A,B,C} with B unknown gives invalidCount 1 and validExchCodes {A,C},
	    		// keeping the original order.
	    		if ( invalidCount > 0)
	    		{
	      			//	Allocate the valid exchanges array, filter out the invalid exchanges
      
	      			validExchCodes = new String[ exchCodes.length - invalidCount];
			
	      			int exchCnt = 0;
	      			for ( int i = 0; i < exchCodes.length; i++)
	      			{
						if ( exchKeys.indexOfEqual( exchCodes[ i]) >= 0)
		  					validExchCodes[ exchCnt++] = exchCodes[ i];
	      			}	
	    		}
	    		else
	    		{
					//	Use the original list of exchanges
		  
		  			validExchCodes = exchCodes;
	    		}

      			//	Add the new pair to the list
      
      			availPairs.add( new ExchangeData( validExchCodes, dataTypes, defExch));

	      		//	Remove the current exchange from the temporary list
	      
	      		for ( int i = 0; i < validExchCodes.length; i++)
	      		{
					//	Check if the current exchange exists and remove it
		
					int exchIdx = exchTemp.indexOfEqual( validExchCodes[ i]);
					// Removing each used code from exchTemp is what shrinks the work list in
					// rebuildPairs. Each pass removes one occurrence.
					if ( exchIdx >= 0)
		  				exchTemp.removeRange( exchIdx, 1);
	      		}
	    	}
    	}
    	catch (Throwable ex)
    	{
      		ErrorReporter.report( ex, getClass(), "Exchanges Data - add a new exchanges pair");
    	}
  	}
  
  	/**
	 * Generate all the valid pairs for the current exchanges
	 */
  	public void rebuildPairs()
  	{
    	// Every exchange gets exactly one pair. It holds only that exchange, data types 0 and 1,
    	// and that exchange as defExch. Pairs are built from the end of the sorted id list, so
    	// names {A,B,C} yield pairs for C, B, then A.
    	try
    	{
	  		//	Disable thread access to the pairs/contract types list
	  
	  		synchronized ( this)
	  		{
				//	Clear the current list of pairs
      
				pairs.clear();
      
				//	Allocate a temporary exchanges list
      
				ObjectList exchIds = new ObjectList( exchanges.size());
      
				//	Build the exchange id vector
      
				Iterator exchIter = getExchangeIds();
				// getExchangeIds runs under the lock already held here, which is reentrant. It may
				// return the cached snapshot.
				while ( exchIter.hasNext())
				{
					//	Get the current exchange identifier from the iterator and add to the list
		
					exchIds.add( (String) exchIter.next());
				}

				//	Allocate another temporary list for exchanges
      
				ObjectList currLst = new ObjectList( exchIds.size());
      
				//	Add all of the new exchanges
      
				currLst.addAll( exchIds.getView());

				//	Remove the exchanges until there is no more left in the list
      
	      		while ( currLst.size() > 0)
	      		{
					//	Get the current exchange from the list
		
					String curId = (String) currLst.last();
		
					//	Add a pair for all of the available data types
		
					addPair( copyStrings( curId), makeBytePair( (byte) 0, (byte) 1), curId, currLst, exchIds.getView(), pairs);
				}

				//	Release the temporary exchange id list
      
				exchIds.release();
	    	}
    	}
    	catch (Throwable ex)
    	{
      		ErrorReporter.report( ex, getClass(), "Exchanges Data - rebuild pairs");
    	}
  	}
  
  	/**
	 * Copies an existing var-args list of strings to a string array. Useful for storing var args such as strings or bytes
	 * to an array to pass to another function
	 * 
  	 * @param strs java.lang.String
  	 * @return java.lang.String[]
	 */
  	private String[] copyStrings( final String ... strs)
  	{
    	// Returns a new array, so the pair does not share the varargs array. One argument gives a
    	// one-element array.
    	String[] retStr = new String[ strs.length];
    	for ( int i = 0; i < strs.length; i++)
    		retStr[ i] = strs[ i];
    	return retStr;
  	}
  
  	/**
  	 * Copies the bytes to a byte array
  	 * 
  	 * @param b1 byte
  	 * @param b2 byte
  	 * @return byte[]
  	 */
  	private byte[] makeBytePair( final byte b1, final byte b2)
  	{
  		// The length is always 2, with b1 at index 0 and b2 at index 1.
  		byte[] bTemp = new byte[ 2];
  		bTemp[ 0] = b1;
  		bTemp[ 1] = b2;
  		return bTemp;
  	}
}
