package CVS.exchange.data;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.TextUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;

/**
 * Maintains a mapping between categories codes and names.
 */

public class Categories
	extends LifecycleObject
{
	//	Category names
	
	private Hashtable names = new Hashtable();
	
	//	Sorted list of category names
	
	private Vector nameCache, nameList;
	
	/**
	 * Release the resources allocated to this object.
	 */
	@Override
	public void release()
	{
		//	Check if the object is already released
		
		if ( isReleased2())
			return;
			
		//	Release the name hashtable
		
		clear();
		
		//	Call the base class, marks the object as released
		
		super.release();
	}
	
	/**
	 * Remove all category information and release the lists
	 */
	public void clear()
	{
		// Names are cleared before the caches so the next getCategoryNames call rebuilds an empty
		// list instead of reusing stale names.
		names.clear();
		clearCaches();
	}
	
	/**
	 * Clear the sorted name list and name enumeration vector
	 */
	private void clearCaches()
	{
	  	//	Disable thread access to the categories
      
	  	try
	  	{
	   		// This uses the same lock as the lazy build in getCategoryNames, so a list is never
	   		// dropped while it is half built.
	   		synchronized ( this)
	   		{
		  		//	Release the enumeration and name vectors
		
		  		if ( nameCache != null)
		  		{
		    		// Vector iterators are fail-fast, so an iterator returned earlier by
		    		// getCategoryNames throws ConcurrentModificationException once its list is
		    		// cleared here.
		    		nameCache.clear();
		    		nameCache = null;
		  		}
		
		  		if ( nameList != null)
		  		{
		    		nameList.clear();
		    		nameList = null;
		  		}
			}
	  	}
	  	catch (Throwable ex)
	  	{
	    	ErrorReporter.report( ex, getClass(), "Exchanges Data - release the categories vectors");
	  	}
	}
	
	/**
	 * Add a category code/name
	 * 
	 * @param code String
	 * @param name String
	 */
	public void addCategory( final String code, final String name)
	{
    	try
    	{
      		// Hashtable rejects a null code or name with NullPointerException. That is reported
      		// and nothing is stored. A repeated code replaces the earlier name.
      		names.put( code, name);
      		// Every add drops the sorted list, so the next getCategoryNames call re-sorts all
      		// names.
      		clearCaches();
    	}
    	catch (Throwable ex)
    	{
      		ErrorReporter.report( ex, getClass(), "Exchanges Data - add a new category");
    	}
	}
  
	/**
	 * Return the category name for the specified category code
	 * 
	 * @param name String
	 * @return String
	 */
	public String getCategoryName( final String name)
	{
    	String catName = null;
    
    	try
    	{
      		// The argument is used as the key, that is the category code. A null key throws inside
      		// Hashtable and ends up as a null result.
      		catName = (String) names.get( name);
    	}
    	catch (Throwable ex)
    	{
      		ErrorReporter.report( ex, getClass(), "Exchanges Data - get a category name");
    	}
    
    	return catName;
	}
  
	/**
	 * Return an iterator for an array of the category names
	 * 
	 * @return Iterator
	 */
	public Iterator getCategoryNames()
	{
    	Iterator namesIter = null;
    
    	try
    	{
      		//	Disable thread access to the categories
      
      		synchronized ( this)
      		{
				// The sorted list is built only on first use after a change and is then reused.
				if ( nameList == null)
				{
	  				//	Build the category names vector/sort the list
	  
	  				nameList = new Vector( names.size());
	  				// This collects the values (names), not the codes, so two codes with the same
	  				// name put that name in the list twice.
	  				Enumeration nameEnum = names.elements();
	  
	  				while ( nameEnum.hasMoreElements())
	  				{
	    				String catName = (String) nameEnum.nextElement();
	    				nameList.addElement( catName);
	  				}
	  
	  				Sorter.sort( nameList);
	    		}
      		}
    
	      	//	Get an iterator for the names
    
    		namesIter = nameList.iterator();
  		}
    	catch (Throwable ex)
    	{
      		ErrorReporter.report( ex, getClass(), "Exchanges Data - get categories name");
    	}
    
    	// Null if building the list failed.
    	return namesIter;
  	}
  
	/**
	 * Find the category name for a code
	 * 
	 * @param searchId String
	 * @return String
	 */
	public String lookupCategory( final String searchId)
	{
    	// There is no error handling here, so a null searchId makes Hashtable throw to the caller.
    	return (String) names.get( searchId);
  	}
  
	/**
	 * Find the category key for a category name
	 * 
	 * @param category String
	 * @return Optional<String>
	 */
	public Optional<String> findCategoryKey( final String category)
	{
		// This is a linear scan. Hashtable key order is unspecified, so when several codes share
		// the name, which code is returned is not fixed.
		final Set<String> keys = names.keySet();

		for ( final String key : keys)
		{
			if ( TextUtils.isEqual( category, (String) names.get( key)))
				return Optional.ofNullable( key);
		}

		// Also returned for an empty table.
		return Optional.empty();
  	}
}
