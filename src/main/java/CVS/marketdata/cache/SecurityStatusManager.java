package CVS.marketdata.cache;

import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.fix.codes.MsgType;
import CVS.order.entry3.ContractUtil;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.OptionType;
import CVS.util.ConsoleLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Status manager that subscribe and unsubscribe security status updates to TT.
 */
class SecurityStatusManager
{
	/**
	 * Keyed by contract, with one entry per contract shared by all of its subscribers. Compound
	 * updates go through the synchronized methods; lookups only lock the map, so the reader thread
	 * is not held while subscribe waits for its reply.
	 */
	private Map subscriptions = Collections.synchronizedMap( new HashMap() );
	/**
	 * Feeds the request IDs. It is bumped only for requests that pass validation, and cancel
	 * requests reuse the ID stored for their subscription.
	 */
	private int requestCounter = 0;
	/**
	 * Keyed by contract, holding the request ID of its latest subscribe request.
	 */
	private HashMap requestIds = new HashMap();
	private Indicator2 adapter;


	public SecurityStatusManager( Indicator2 adapter )
	{
		this.adapter = adapter;
	}
	
	/**
	 * Subscribe a contract and retrieve its security status.
	 * @param contract
	 * @return Security status id.
	 */
	public synchronized int subscribe( Contract contract )
	{
	    SubscriptionEntry entry = ( SubscriptionEntry ) subscriptions.get( contract );
		   
	    // An entry whose count fell to zero is replaced, so resubscribing sends a fresh status
	    // request instead of reusing the old status.
	    if ( entry == null || entry.refCount <= 0 )
	    {
	    	entry = new SubscriptionEntry();
			
	    	// If building the request throws, the entry is still stored with count 1 and default
	    	// status 20. The contract then counts as subscribed but not valid.
	    	try
	    	{
	    		entry.status = requestStatus( contract );
	    	} 
	    	catch (Exception e) 
	    	{
				e.printStackTrace();
			}

	    	entry.refCount++;
	    	
	    	subscriptions.put( contract, entry );
	    }
	    else
	    {	    	    	
	    	// Later subscribers only raise the count and get the cached status. No request is
	    	// sent.
	    	entry.refCount++;

	    	return entry.status;
	    }
		
	    return entry.status;
	}
	
	/**
	 * Request security status to TT. If the security is supported and available
	 * in TT, return security status id, otherwise return 20.
	 * @param contract
	 */
	private int requestStatus( Contract contract )
	{
		// Type 1 subscribes. sendStatusRequestCancel builds the same request with type 2.
		TtRequest request = buildStatusRequest( contract, 1 );

	    FixResponse response = null;

	    if ( request != null )
	    {
	    	try
	    	{
	    		// Blocks for up to 25 seconds. Since subscribe is synchronized, other callers of
	    		// this manager wait too.
	    		response = adapter.getRequestSender().sendAndWait( request, 25000L );
	    	} 
	    	catch (Throwable e)
	    	{
	    		e.printStackTrace();
	    	}
	    }

	    // The status is read only when the reply maps back to a known contract. Otherwise 20 is
	    // returned, the same value as the entry default.
	    if ( response != null && TTSecurityUtils.parseContract( response ) != null )
	    	 return response.getInt( FixTag.TAG_SECURITY_TRADING_STATUS );
	    
	    return 20;
	}
	
	/**
	 * Build status market data request.
	 * @param contract
	 * @param requestType
	 * @return TtRequest
	 */
	private TtRequest buildStatusRequest( Contract contract, int requestType )
	{
		// Returns null, after logging, when the symbol has no algo definition, the security type
		// is not allowed, or settings or pricing are missing. Callers then send nothing.
		TtRequest request = new TtRequest( MsgType.SECURITY_STATUS_REQUEST, adapter.getAccountSettings(), adapter.getFixVersion() );

		// Any ContractDetails is treated as an option, and every other contract as a future.
		String securityType = "FUT";
		
		if ( contract instanceof ContractDetails )
			securityType = "OPT";
		
		String symbol = contract.getInstrument().getSymbolName();
		TtSymbolRecord algoDef = OrderEntryConfig.lookupCvsSymbol( symbol );
		
		if ( algoDef == null )
		{
			ConsoleLogger.println("Commodity not supported by adapter undefined symbol:"+symbol);
			return null;
		}
		
		if ( securityType.equals( "FUT" ) )
		{
			if ( !algoDef.futuresAllowed )
			{
				ConsoleLogger.println("Futures Orders not suported for the contract: "+contract);
				return null;
			}

			request.setField( FixTag.TAG_SYMBOL, ( Object ) algoDef.futuresSymbol );
		} 
		else
		{
			if ( !algoDef.optionsAllowed )
			{
				ConsoleLogger.println("Options Orders not suported for the contract: "+contract);
				return null;
			}

			request.setField( FixTag.TAG_SYMBOL, ( Object ) algoDef.optionsSymbol );
		}

		request.setField( FixTag.TAG_SECURITY_TYPE, ( Object ) securityType );
		request.setField( FixTag.TAG_SECURITY_EXCHANGE, ( Object ) algoDef.ttExchange );

	    if ( contract.getSettings() == null || contract.getPricing() == null )
	    {
            ConsoleLogger.println("Invalid contract: "+contract );
	        return null;
	    }

	    String yearPart = contract.getSettings().getYear() + "";
	    // Pads the month to two digits: month 3 becomes "03", month 11 stays "11". parseContract
	    // later splits the year-month value at index 4.
	    String monthPart = ( (contract.getPricing().getMonthNumber() < 10) ? "0" : "" ) + contract.getPricing().getMonthNumber();

	    request.setField( FixTag.TAG_MATURITY_MONTHYEAR, ( Object ) ( yearPart + monthPart ) );
	    
		if ( securityType.equals( "OPT" ) )
		{
			ContractDetails details = ( ContractDetails ) contract;
			// PUT maps to 0, and every other option type maps to 1.
			request.setField( FixTag.TAG_PUT_CALL, ( details.getOptionType() == OptionType.PUT ) ? 0 : 1 );
	         
			String strikePrice = TTSecurityUtils.formatPrice( symbol, ContractUtil.getStrike( contract ), algoDef.strikeConversionParam );
			request.setField( FixTag.TAG_STRIKE_PRICE, ( Object ) strikePrice );
		}
		
		// Runs only after all checks pass, so rejected contracts use no ID.
		requestCounter++;

		String reqId = "StatusRequest" + requestCounter;

		if ( requestType == 1 )
			requestIds.put( contract, reqId );
		else if ( requestIds.get( contract ) != null )
			reqId = ( String ) requestIds.get( contract );

		request.setField( FixTag.TAG_SECURITY_STATUS_REQID, ( Object ) reqId );
		request.setField( FixTag.TAG_SUBSCRIPTION_REQTYPE, requestType );
		
	    return request;
	}
	
	/**
	 * Unsubscribe security status update for the contract passed as input.
	 * @param contract
	 */
	public synchronized void unsubscribe( Contract contract )
	{
	    SubscriptionEntry entry = ( SubscriptionEntry ) subscriptions.get( contract );

	    if ( entry != null )
	    {
	    	// The cancel is sent while the count is still 1, before it drops to 0. The entry stays
	    	// in the map at count 0.
	    	if ( entry.refCount == 1 )
	    		sendStatusRequestCancel( contract );
	    	 
	    	// Never goes below zero, so extra unsubscribes do nothing.
	    	if ( entry.refCount > 0 )
	    		entry.refCount--;
	   }
	}
	
	/**
	 * Send security status request cancel message.
	 * @param contract
	 */
	private void sendStatusRequestCancel( Contract contract )
	{
		TtRequest request = buildStatusRequest( contract, 2 );

		if ( request != null )
		{
			try
			{
				adapter.getRequestSender().send( request );
			} 
			catch (Throwable e) 
			{
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * Return true if the security status of the contract passed as input is valid.
	 * @param contract
	 * @return boolean
	 */
	public boolean hasValidStatus( Contract contract )
	{
	    boolean result = false;
	    SubscriptionEntry entry = ( SubscriptionEntry ) subscriptions.get( contract );
	    
	    // Statuses 18, 19 and 20 are not valid, and a contract with no entry is not valid either.
	    if ( entry != null && 
         	( entry.status != 18 ) &&
         	( entry.status != 19 ) &&
         	( entry.status != 20 ) )
	    	result = true;
	    
	    return result;
	}

	/**
	 * Set status for the contract passed as input.
	 * @param contract
	 */
	public synchronized void setStatus( Contract contract, int status )
	{
	    SubscriptionEntry entry = ( SubscriptionEntry ) subscriptions.get( contract );
	    
		// Only known contracts are updated. A status for an unmapped contract is dropped.
		if ( entry != null )
		{
			entry.status = status;
			subscriptions.put( contract, entry );
		}
	}

	/**
	 * Return true if the contract passed in input has a valid subscription.
	 * @param contract
	 */
	public boolean isSubscribed( Contract contract )
	{
		// An entry left at count 0 by unsubscribe reports false.
		if ( subscriptions.get( contract ) != null && 
			 ( ( SubscriptionEntry ) subscriptions.get( contract ) ).refCount > 0 )
			return true; 
		
		return false;
	}
}
