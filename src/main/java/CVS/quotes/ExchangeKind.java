package CVS.quotes;

import CVS.order.FeedSource;

/**
 * Kinds or types of exchanges that the server knows about in terms of ordering codes.
 * 
 *
 */
public enum ExchangeKind 
{
	TT      ("TT",      "TTid"), 
	EXC     ("EXC",     "EXCHid"),
	OAK     ("OAK",     "EXCHsymbol"),
	CQG     ("CQG",     "CQGid"),
    /**
     * The second value names the XML attribute used for this kind in server requests and replies.
     */
    CQGDEMO ("CQGDEMO", "CQGDEMOid");
	
	private String code;
	private String idField;
	
	ExchangeKind( String code, String field )
	{
		this.code = code;
		this.idField = field;
	}
	
	@Override
	public String toString()
	{
		// This code is part of each OrderEntryCode key, so changing it changes code equality.
		return code;
	}
	
	public String getIdField()
	{
		return idField;
	}
	
	/** 
	 * Convert FeedSource enums to OrderEntryCodes enum, as they are not directly equivalent.
	 */
	public static ExchangeKind fromExchange( FeedSource source )
	{
		return fromExchange( source, false );
	}
	
	/**
	 * Convert FeedSource enums to OrderEntryCodes enum, as they are not directly equivalent.
	 */
	public static ExchangeKind fromExchange( FeedSource source, boolean isDemo ) 
    {
        if ( source == null ) return null;
        
	    // EXC is never produced here, and CQGDEMO only when isDemo is true.
	    switch ( source ) 
        {
            case TT:
               return TT;
            case CQG:
               return isDemo == false ? CQG : CQGDEMO;
            case OAK:
               return OAK;
            default:
               return null;
        }
    }
}
