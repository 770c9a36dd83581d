/*
 * Keeps order code entries in three Hashtable maps keyed by Security, plus a synchronized set of
 * securities already requested. putCodeList stores a list and indexes each entry by its secondary
 * code, so getEntryBySecondaryCode finds only entries that came in through putCodeList, while
 * putEntry fills a separate map. clearAll and release both release each stored list before
 * dropping it.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Security;

import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * Caches the codes for an underlier so they are easily accessible by provider codes.
 * 
 *
 */
class OrderCodeCache extends LifecycleObject
{
	private Hashtable codeLists = new Hashtable();
	private Hashtable entriesBySecondaryCode = new Hashtable();
	private Hashtable entriesByCode = new Hashtable();
	private Set requestedCodes = Collections.synchronizedSet( new HashSet() ); 
	
	public OrderCodeCache( OptionChainCache context )
	{
		// The context is only checked for null and is not kept.
		if ( context == null ) throw new NullPointerException();
	}
	
	@Override
	public void release()
	{
		// Returns at once when already released, so no list is released twice.
		if ( this.isReleased2() ) return;
		
		synchronized ( codeLists )
		{
			for ( Iterator i = codeLists.values().iterator(); i.hasNext(); )
			{
				((ObjectList)i.next()).release();
			}
		}
		
		requestedCodes.clear();
		entriesByCode.clear();
		entriesBySecondaryCode.clear();		
		codeLists.clear();
		
		super.release();
	}
	
	public ObjectList getCodeList( Security code )
	{
		return (ObjectList)codeLists.get( code );
	}
	
	public void putCodeList( Security code, ObjectList codes )
	{
		codeLists.put( code, codes );
		
		// Entries with a null secondary code stay in the list but are not indexed; a later entry
		// with the same secondary code replaces an earlier one.
		for ( int i=0; i < codes.size(); ++i )
		{
			OrderCodeEntry entry = (OrderCodeEntry)codes.get( i );
			if ( entry.getSecondaryCode() != null ) 
			{
				entriesBySecondaryCode.put( entry.getSecondaryCode(), entry );
			}	        			
		}
	}
	
	public OrderCodeEntry getEntry( Security key )
	{
		return (OrderCodeEntry)entriesByCode.get( key );
	}
	
	public void putEntry( Security key, OrderCodeEntry entry )
	{
		entriesByCode.put( key, entry );
	}
	
	public OrderCodeEntry getEntryBySecondaryCode( Security code )
	{
		return (OrderCodeEntry)entriesBySecondaryCode.get( code );
	}
	
	public void clearAll()
	{
		// Empties the lists, the secondary index and the requested set, but keeps the entries
		// stored with putEntry.
		synchronized ( codeLists )
		{
			ObjectList list;
			for ( Iterator i = codeLists.values().iterator(); i.hasNext(); )
			{
				list = (ObjectList)i.next();
				list.release();
			}
			codeLists.clear();
		}
		
		entriesBySecondaryCode.clear();
		requestedCodes.clear();		
	}
		
	public void markRequested( Security code )
	{
		requestedCodes.add( code );
	}
	
	public boolean isRequested( Security code )
	{
		return requestedCodes.contains( code );
	}	
}
