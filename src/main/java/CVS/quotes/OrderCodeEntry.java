package CVS.quotes;

import CVS.contract.OptionRoot;
import CVS.contract.Security;

/**
 * Links OrderEntryCode to the underlying system OrderCode (provider/structure ID) and
 * provides additional structure detail.
 * 
 *
 */
public class OrderCodeEntry 
{
    private Security primaryCode;   // The client order entry code, e.g. the order entry code used by the client
    Security secondaryCode; // For example the CVSOrderCode associated with the order entry code
    private OptionRoot details;    // The underlying details

	OrderCodeEntry( OptionChainCache context, Security primaryCode, Security secondaryCode, OptionRoot details )
	{
		// The context is only checked for null and is not kept. The codes and details may be null.
		if ( context == null ) throw new NullPointerException();
		
		this.primaryCode = primaryCode;
		this.secondaryCode = secondaryCode;
		this.details = details;
	}

    public Security getPrimaryCode() { return primaryCode; }
	public Security getSecondaryCode() { return secondaryCode; }
	public OptionRoot getDetails() { return details; }	
	
	
}
