package CVS.quotes;

/**
 * Represents a trading status. Example use -
 * Quote frames may use this object to display a representation of the symbol status.  
 *
 */
public enum TradingStatus 
{
	/**
	 * Codes must stay unique, since fromCode returns the first match.
	 */
	TRADING_HALT                ("H", "Trading Halt"),
	CLOSE                       ("S", "Close"),
	PRICE_INDICATION            ("I", "Price Indication"),
	READY_TO_TRADE              ("T", "Ready To Trade"),
	NOT_AVAILABLE_FOR_TRADING   ("N", "Not Available For Trading"),
	PRE_OPEN                    ("P", "Pre-Open"),
	PRE_CROSS                   ("R", "Pre-Cross"),
	CROSS                       ("C", "Cross"),
	POST_CLOSE                  ("L", "Post Close"),
	NO_CHANGE 				    ("E", "No Change"),
	UNKNOWN                     ("U", "Unknown");
		
	private String code;
	private String description;
	
	private TradingStatus( String code, String description )
	{
		this.code = code;
		this.description = description;
	}
	
    /** Returns the code that represents this status. */
	public String getCode() { return code; }
	
    /** Returns the string description that represents this status. */
	public String getDescription() { return description; }	
	
	/**
	 * Look up a trading status by its code value.
	 */
	static TradingStatus fromCode( String code )
	{
		// A null or unrecognised code gives null, not UNKNOWN. Matching is case-sensitive, so "h"
		// finds nothing.
		if ( code == null ) return null;
		
		TradingStatus status[] = TradingStatus.values();
		TradingStatus result;
		
		for ( int i=0; i < status.length; ++i )
		{
			result = status[i];
			if ( result.getCode().equals( code ) ) return result;
		}
		
		return null;		
	}
}
