package CVS.quotes;

import CVS.xml.XmlNode;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Strategy;
import CVS.order.FeedSource;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * CVSOrderEntryCodesAPI provides access to the underlying orders codes for a given contract.
 * 
 *
 */
public class OrderEntryCodesApi extends EventSourceBase 
{	
	/**
	 * Compared by identity below; a cached list that is this instance counts as no codes.
	 */
	private static ObjectList NO_CODES = new ObjectList(0);
	
	/**
	 * Contracts map to code lists and codes map to contracts. Contract.DEFAULT in contractsByCode
	 * marks a code the server could not resolve, so it is not asked again.
	 */
	private final NullSafeHashtable codesByContract = new NullSafeHashtable();
    private final NullSafeHashtable contractsByCode = new NullSafeHashtable();
	
	protected OrderEntryCodesApi()		
	{
		super( "OECodesAPI" );	
	}
	
	/**
	 * Release resources and clear the caches.
	 */	
	@Override
	protected void release()
	{	
		if ( this.isReleased2() ) return;
		
        // Release reuses doStart to empty and release the caches before the superclass release.
        doStart();

		super.release();
	}
	
	@Override
	protected void doOpen()
	{
	}
	
	/**
	 * Clear the cached order entry codes and contracts. 
	 */
	@Override
	protected void doStart()
	{
		try
		{
	        // The lock keeps other puts out while the lists are released and the map cleared.
	        synchronized ( codesByContract )
	        {
	        	ObjectList codes;
	        	for ( Iterator i = codesByContract.values().iterator(); i.hasNext(); )
	        	{
	        		codes = (ObjectList)i.next();
	        		codes.release();
	        	}
	        	codesByContract.clear();
	        }
	        
	        // Contracts are only dropped, not released.
	        contractsByCode.clear();
			
		} catch ( Throwable t )
		{
			// Errors are reported, not thrown; a failure part way leaves the remaining entries in
			// place.
			ErrorReporter.report( t, this.getClass(), "clear oe codes api" );
		}
	}
	
	@Override
	protected void doStop()
	{	
	}

	@Override
	protected void applySettings( TimedFlag settlingDown )
	{	
	}

	@Override
	protected void applyProperties( Completable completable )
	{	
	}
	
    /**
     * Given an order entry code then return the corresponding contract.
     */
	public Contract getContract( OrderEntryCode code )
	{		 
		if ( code == null ) return null;
		
		try
		{
	        Contract result = (Contract)contractsByCode.get( code );
	        // DEFAULT means the server already found no contract, so null is returned with no new
	        // request.
	        if ( result == Contract.DEFAULT ) return null;
	        if ( result != null ) return result;
			
	        ObjectList codes = new ObjectList( 1 );
	        codes.add( code );
	        
			NullSafeHashtable contracts = fetchContractsFromServer( codes.getView() );
	        // The fetched map includes DEFAULT markers, so misses are cached too.
	        contractsByCode.putAll( contracts );
	        
	        result = (Contract)contractsByCode.get( code );
	        return result == Contract.DEFAULT ? null : result;
			
		} catch ( Throwable t )
		{
			// Any failure gives null, the same as not found.
			ErrorReporter.report( t, this.getClass(), "CVSOrderEntryCodesAPI.getContract() for " + code );
		}
		
		return null;
	}

    /**
     * Returns the contract associated with a specific order code, or null if not found.
     */
    public Contract getCachedContract( OrderEntryCode code )
    {
        if ( code == null ) return null;

        // Reads the cache only and never contacts the server.
        Contract result = (Contract)contractsByCode.get( code );
        return result == Contract.DEFAULT ? null : result;
    }
	
	/**
	 * Given a collection of ordered entry codes return the corresponding collection of contracts.
	 */
	public NullSafeHashtable getContracts( ObjectListView codes )
	{
		// Codes must not be null; the size is read outside the try, so a null list throws to the
		// caller.
		NullSafeHashtable result = new NullSafeHashtable( codes.size() );

		try
		{			
			// Determine which records are not locally cached - if locally cached then get or default immediately...		
			Contract locally;
			ObjectList fetch = new ObjectList( codes.size() );
			OrderEntryCode code;
			
			for ( int i=0; i < codes.size(); ++i )
			{
				code = (OrderEntryCode)codes.get( i );
				
		        locally = (Contract)contractsByCode.get( code );
		        
		        // A cached DEFAULT is left out of the result and not fetched again.
		        if ( locally != null )
		        {
		        	if ( locally != Contract.DEFAULT ) result.put( code, locally );  
		        				        	
		        } else {
		        	fetch.add( code );
		        }			
			}
			
			// Determine which records are not locally cached - fetch from server...
			if ( fetch.size() > 0 )
			{
				NullSafeHashtable contracts = fetchContractsFromServer( fetch.getView() );
				
		        // Add fetched contracts to the global cache...
				this.contractsByCode.putAll( contracts );				
				
		        // Add fetched contracts to the results...
				Enumeration e = contracts.keys();
				while ( e.hasMoreElements() )
				{
					code = (OrderEntryCode)e.nextElement();
					locally = (Contract)contracts.get( code );
					// Codes without a contract are simply absent from the result.
					if ( locally == Contract.DEFAULT ) continue;				
					result.put( code, locally );
				}
			}
			
		} catch ( Throwable t ) 
		{
			// On failure the contracts gathered so far are still returned.
			ErrorReporter.report( t, this.getClass(), "CVSOrderEntryCodesAPI.getContracts() for " + codes );			
		}
		
		return result;
	}
	
	/**
	 * Put a list order entry codes for a given contract. 
	 */
	public void putOrderEntryCodes( Contract contract, ObjectListView codes )
	{
		// Null or empty input is ignored and any list already held for the contract stays.
		if ( codes == null || codes.size() == 0 ) return; 
		
		ObjectList items = new ObjectList( codes.size() );
		items.addAll( codes );
		
		// Replaces any earlier list. The key is the resolved contract, matching the lookups.
		if ( contract != null ) contract = resolveContract( contract );
		this.codesByContract.put( contract, items );
	}
	
	/**
	 * Return a list order entry codes for a given contract. 
	 */
	public ObjectListView getOrderEntryCodes( Contract contract )
	{
		if ( contract == null ) return null;
        
        // Resolving lets different forms of one contract share an entry.
        contract = resolveContract( contract );
		
		ObjectList list = (ObjectList)this.codesByContract.get( contract );
		
		// Reads the cache only; nothing is fetched from the server here.
		return list != null ? list.getView() : null;
	}
		
	/**
	 * This method returns the exchange code for a specified contract
	 * @param feed Get the order entry code for this exchange.
	 * @return The exchange code, or null if none found.
	 */
	public OrderEntryCode getOrderEntryCode( Contract contract, FeedSource feed )
	{
		OrderEntryCode code = null;

		try
		{
			if ( feed == null ) return null;
			
			// Only TT, CQG and OAK feeds map to a kind, and never to CQGDEMO here, since the
			// one-argument form passes false.
			ExchangeKind kind = ExchangeKind.fromExchange( feed );
			
			if ( kind == null ) return null;
			
			// ...find codes for contract and feed...
			ObjectListView codes = fetchCodesForContract( contract, feed );
			if ( codes == null || codes.size() <= 0 ) return null;
			
			for ( Iterator i = codes.iterator(); i.hasNext(); )
			{
				code = (OrderEntryCode)i.next();
				if ( code == null ) continue;
				// The first code whose type matches the feed's kind is returned.
				if( kind != code.getType() ) continue;
				
				// ...found matching order entry type so return...
				return code;
			}
			
		} catch ( Throwable t ) 
		{
			ErrorReporter.report( t, this.getClass(), "CVSOrderEntryCodesAPI.getOrderEntryCode() for " + contract + ", " + feed );
		}

		return null;
	}
	
    /**
	 * Get or fetch order entry codes for the specified contract.
	 */
	private ObjectListView fetchCodesForContract( Contract contract, FeedSource source )
	{
		if ( contract == null ) return null;
		
		ObjectList codes;
		NullSafeHashtable entries;
		
		try
		{
            contract = resolveContract( contract );
			codes = (ObjectList)this.codesByContract.get( contract );
			
			// ...test if existing codes match provided feed source. If match then return codes...
			if ( codes != null )
			{ 
				// Cached codes are reused if any matches the feed kind, or if the feed has no
				// kind; otherwise the server is asked.
				ExchangeKind kind = ExchangeKind.fromExchange( source );
				if ( kind == null ) return codes.getView();
				
				ExchangeKind ekind;
				OrderEntryCode entry;
				for ( Iterator i = codes.iterator(); i.hasNext(); )
				{
					entry = (OrderEntryCode)i.next();
					if ( entry == null ) continue;
					
					ekind = entry.getType();
					if ( ekind == kind ) return codes.getView(); 
				}
			}		

			// ...otherwise fetch the order entry codes from the server...
			ObjectList fetch = new ObjectList( 1 );
			// The resolved contract is sent, matching the key used for the cache.
			fetch.add( contract );
			
            entries = fetchOeCodesFromServer( fetch.getView() );
            // A contract the server returns no codes for gets no entry, so each later call asks
            // the server again.
            this.codesByContract.putAll( entries );
            
            codes = (ObjectList)this.codesByContract.get( contract );            
            
            // ...return results...
    		return codes != null && codes != NO_CODES ? codes.getView() : null;
            
		} catch ( Throwable t ) 
		{
			ErrorReporter.report( t, this.getClass(), "CVSOrderEntryCodesAPI._getOrFetchOrderEntryCodesForContract() for " + contract + ", " + source );
		}
		
		return null;
	}

    /**
     * Resolve a contract to its normalized form and, for strategies, to the typed strategy.
     */
    private Contract resolveContract( Contract contract )
    {
        ContractFactory factory = ContractFactory.getInstance();

        Contract canonical = contract;
        // Normalization is tried only when the factory can resolve the contract; a null result
        // keeps the original.
        if ( factory.canResolve( canonical ) == true ) 
        {
        	canonical = factory.normalize( canonical );
        }
        
        if ( canonical != null ) contract = canonical;                 
        
        // ...use the typed strategy where the contract is a strategy...
        if ( factory.isStrategy( contract ) )
        {
	        // A strategy becomes its typed strategy when one exists; otherwise the contract is
	        // kept as is.
	        Strategy strategy = factory.asStrategy( contract );
	        if ( strategy != null ) 
	        {
	        	Strategy typeStrategy = factory.toTypedStrategy( strategy );
	        	if ( typeStrategy != null ) 
	        	{
	        		contract = typeStrategy;
	        	}	        	
	        }
        }                                

        return contract;
    }

    /**
     * Get contracts for specified order entry codes.
     * A contract may have multiple OrderEntryCodes but the same OrderEntryCode cannot correspond to multiple contracts.
     * @param oeCodes A list of OrderEntryCode objects.
     * @return A map with OrderEntryCodes are keys and Contracts as values.
     */
    private NullSafeHashtable fetchContractsFromServer( ObjectListView oeCodes )
    {
        NullSafeHashtable result = new NullSafeHashtable( oeCodes.size() );

        try
        {
        	// ...build request...
            XmlNode request = new XmlNode( "OEidToCVSid" );
            
            for ( int i=0; i < oeCodes.size(); ++i )
            {
            	OrderEntryCode orderEntryCode = (OrderEntryCode)oeCodes.get( i );
                
                XmlNode item = new XmlNode( "entry" );
                // The attribute name comes from the kind, e.g. a CQG code "123" is sent as
                // CQGid="123".
                item.setAttribute( orderEntryCode.getType().getIdField(), orderEntryCode.getValue() );
                request.addChild( item );
            }
            
            ServerAPI api = ServerAPI.getInstance();
            XmlNode message = api.parseQuote( request );
            XmlNode reply = api.sendMessage( message );

            // Parse reply...
            XmlNode values = reply != null ? api.formatQuote( reply ) : null;
            Vector list = values != null ? values.getChildren() : null;
            if ( list != null ) 
            {	
	            ExchangeKind types[] = ExchangeKind.values();

				ContractFactory factory = ContractFactory.getInstance();

	            for ( int i=0; i < list.size(); ++i )
	            {
	                XmlNode item = (XmlNode)list.elementAt( i );
	                // Reply rows are keyed by CVSid; ids the factory cannot find are skipped.
	                String cvsId = item.getAttribute( "CVSid" );
					Contract contract = factory.findContractById( cvsId );
	                if ( contract == null ) continue;
	                
                    // ...map CVS contract to OE codes...
                    for ( int k=0; k < types.length; ++k )
                    {                                    	
                    	// Every kind is checked, so one row can yield several codes for the same
                    	// contract.
                    	String oeid = item.getAttribute( types[k].getIdField() );
                    	if ( oeid == null ) continue;
                    	
                        result.put( new OrderEntryCode( types[k], oeid ), contract );  
                    }
	            }
            }
            
            // No reply means the request failed, so no markers are added and the codes are retried later.
            if ( reply == null ) return result;

            // ...default all contracts to missing unless they've been found in the first place...
            OrderEntryCode code;
            // Requested codes the reply did not answer get DEFAULT. If an exception ends the
            // method first, no markers are added and those codes are retried later.
            for ( int i=0; i < oeCodes.size(); ++i )
            {
                code = (OrderEntryCode)oeCodes.get( i );
                if ( result.get( code ) != null ) continue; 
                result.put( code, Contract.DEFAULT );
            }
            
        } catch ( Throwable t )
        {
            ErrorReporter.report( t, this.getClass(), "fetch contracts from server" );
        }
                        
        return result;
    }
    
    /**
     * Get order entry codes for a given list of CVS contracts.
     * A contract may have multiple OrderEntryCodes. The same OrderEntryCode cannot correspond to multiple contracts. 
     * @param contracts A list of Contract objects.
     * @return A map with Contracts as keys and OrderEntryCodes (with order entry types) as values.
     */
    private NullSafeHashtable fetchOeCodesFromServer( ObjectListView contracts )
    {
        NullSafeHashtable result = new NullSafeHashtable( contracts.size() );

        try
        {
        	// ...build request...
            XmlNode request = new XmlNode( "CVSidToOEid" );
            
            Contract contract;
            XmlNode item;
            for ( int i=0; i < contracts.size(); ++i )
            {
                contract = (Contract)contracts.get( i );

                item = new XmlNode( "entry" );
                // The display name is sent as CVSid, and reply rows are matched back through
                // findContractById.
                item.setAttribute( "CVSid", contract.getDisplayName() );
                request.addChild( item );
            }
            
            ServerAPI api = ServerAPI.getInstance();
            XmlNode message = api.parseQuote( request );
            XmlNode reply = api.sendMessage( message );

            // Parse reply...
            XmlNode values = reply != null ? api.formatQuote( reply ) : null;
            Vector list = values != null ? values.getChildren() : null;
            if ( list != null ) 
            {        
            	ExchangeKind types[] = ExchangeKind.values();
	        	// One buffer is reused for every row and cleared after each copy.
	        	ObjectList oeList = new ObjectList( types.length );            	
	            
	        	ContractFactory factory = ContractFactory.getInstance();

				for ( int i=0; i<list.size(); ++i )
	            {
	                item = (XmlNode)list.elementAt( i );
	                contract = factory.findContractById( item.getAttribute( "CVSid" ) );
	                if ( contract == null ) continue;	                
	                    
                    for ( int k=0; k < types.length; ++k )
                    {                                    	
                    	String oeid = item.getAttribute( types[k].getIdField() );
                    	if ( oeid == null ) continue;
                    	
                    	oeList.add( new OrderEntryCode( types[k], oeid ) );
                    }
                    
                    // ...if empty list then skip...
                    if ( oeList.size() == 0 ) continue;
                    
                    ObjectList copy = new ObjectList( oeList.size() );
                    copy.addAll( oeList.getView() );  // Do not store original object. It will be cleared for next use.
                    oeList.clear();
                    
                    // A contract that appears in several rows keeps the codes from the last one.
                    result.put( contract, copy );  
	            }
				
				// ...release...
				oeList.release();				
            }
                        
        } catch ( Throwable t )
        {
            ErrorReporter.report( t, this.getClass(), "fetch oe codes from server" );
        }
                
        return result;
    }
           
    /**
     * Whether the header identifies an order id reload message.
     */
    public boolean isReloadMessage( String header )
    {
    	if ( header == null ) return false;
    	
    	// Exact, case-sensitive match.
    	return header.equals( "orderIdsReloaded" );
    }    
	
    /**
     * Report a received reload update.
     */
    public void onReloadUpdate( XmlNode update ) 
    {
        try 
        {
            // A null update ends in the catch below and is reported.
            EventReporter.report( "Received update to Reload OE codes for " + update.getAttribute( "provider" ), this.getClass(), "" + update );
        } 
        catch ( Throwable ex ) 
        {	
            ErrorReporter.report( ex, this.getClass(), "Exception for CVSOrderEntryCodesAPI.xml_updateReceived()" );
        }
    }
}
