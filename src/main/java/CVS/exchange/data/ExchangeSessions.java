package CVS.exchange.data;

import CVS.LifecycleObject;
import CVS.contract.Exchange;
import CVS.contract.FeedType;
import CVS.contract.TradingMode;
import CVS.util.ErrorReporter;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Per provider sessions information
 */
public class ExchangeSessions
	extends LifecycleObject
{
	//	Provider code
	
	private String code;
	
	//	Data provider
	
	private FeedType provider;
	
	//	Hashmap of the sessions keyed by exchange details
	
	private HashMap sessionsByExchange;
	
	/**
	 * ExchangeSessions
	 * 
	 * @param code String
	 * @param src FeedType
	 */
	public ExchangeSessions( final String code, final FeedType src)
	{
		// The provider is held as given, not copied.
		this.code = code;
		this.provider = src;
		
		sessionsByExchange = new HashMap();
	}
	
	/**
	 * Release the resources allocated to this object
	 */
	@Override
	public void release()
	{
		//	Check if the object is already released
		
		if ( isReleased2())
			return;
		
		//	Clear the session information
		
		clearSessions();
		
		//	Call the base class, marks the object as released
		
		super.release();
	}
	
	/**
	 * Return the provider code
	 * 
	 * @return String
	 */
	public String getCode()
	{
		return code;
	}
	
	/**
	 * Return the provider details
	 * 
	 * @return FeedType
	 */
	public FeedType getProvider()
	{
		return provider;
	}
	
	/**
	 * Clear the session information
	 */
	public void clearSessions()
	{
		sessionsByExchange.clear();
	}
	
	/**
	 * Check if the supplied exchange details are external
	 * 
	 * @param exch Exchange
	 * @param tm TradingMode
	 * @return boolean
	 */
	public boolean isExternal( final Exchange exch, final TradingMode tm)
	{   
    	try
    	{
	  		// Sessions are looked up by Exchange key, using its equals and hashCode.
	  		TradingMode[] exchSessions = (TradingMode[]) sessionsByExchange.get( exch);
	  
	  		// Three cases apply. With no entry, or an entry stored as null, the result is false.
	  		// An empty array means every mode counts as external. Otherwise the result is true
	  		// only when tm is in the array.
	  		if ( exchSessions == null)
	    		return false;	// no exchange, assume internal
	  
	  		if ( exchSessions.length == 0 )
	    		return true;	// no sessions, assume external
	  
	  		for ( int i = 0; i < exchSessions.length; i++)
	  		{
	    		// Compared by reference, not equals().
	    		if ( exchSessions[ i] == tm)
	      			return true;
	  		}
    
	  		return false;
    	}
    	catch (Throwable ex) 
    	{
      		ErrorReporter.report( ex, getClass(), "check if the exchange is external");
      		return false;
    	}
    }
	
	/**
	 * Add a session for an exchange
	 * 
	 * @param exch Exchange
	 * @param sessions TradingMode
	 */
	public void putSessions( final Exchange exch, final TradingMode[] sessions)
	{
		// Replaces any sessions stored earlier for this exchange. Storing null makes isExternal
		// treat the exchange as unknown.
		sessionsByExchange.put( exch, sessions);
	}
	
	/**
	 * Parse a session string into a set of sessions objects
	 * 
	 * @param sessionStr String
	 * @return TradingMode[]
	 */
	public TradingMode[] parseSessions( final String sessionStr)
	{
		//	Check if there is a session string
		
		if ( sessionStr == null)
			return null;
		
		//	Parse the session string, split into sessions
		
		TradingMode[] sessions = null;
		
		// A null string returns null before any parsing. When an error is reported, the array
		// built so far, or null, is returned.
		try
		{
	 		StringTokenizer strTok = new StringTokenizer( sessionStr, ":");
	 		// The array has one slot fewer than the number of colon-separated tokens, because the
	 		// first token is not a session.
	 		sessions = new TradingMode[ strTok.countTokens() - 1];
	 
	 		if ( strTok.nextToken().equals( code))
	 		{
				int sessionIdx = 0;
		  
		  		while ( strTok.hasMoreTokens())
		  		{
		    		// Codes other than e, p and c take no slot, so the trailing slots stay null.
		    		String sessionCode = strTok.nextToken();
		    
		    		if ( sessionCode.equals( "e"))
		    		{
		    			sessions[ sessionIdx++] = TradingMode.ELECTRONIC;
		    		}
		    		else if ( sessionCode.equals( "p"))
		    		{
		    			sessions[ sessionIdx++] = TradingMode.PIT_TRADED;
		    		}
		    		else if ( sessionCode.equals( "c"))
		    		{
		    			sessions[ sessionIdx++] = TradingMode.CONTINUOUS;
		    		}
		  		}
	 		}
	  	}
	 	catch (Throwable ex) 
	 	{
	    	ErrorReporter.report( ex, getClass(), "parse sessions from ["+sessionStr+"]");
	  	}
		
		return sessions;
	}
}
