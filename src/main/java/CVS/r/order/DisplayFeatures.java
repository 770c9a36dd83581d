package CVS.r.order;

/**
 * the display features allow for a particular adapter implementation to 
 * define the display characteristics for data presented in the user 
 * interface
 * 
 */
public class DisplayFeatures extends AttributeMap
{
	//
	// ---------------------- static -------------------------
	//
	
	//
	// --------------------- DisplayFeatures keys ------------
	//

	/**
	 * allow an order manager to disable the switch to zero of margin requirements
	 * for spread positions in the order history table
	 */
	public static final AttributeKey pegSpreadFillsFlag = new AttributeKey("pegSpreadFillsToPrevSettlementPrice", Boolean.class);

	/**
	 * allow for a trading adaptor to specify whether or not fills are displayed as representative or 
	 * unrepresentative.   When this feature flag is set to true, fills are displayed as representative only.  This
	 * eliminates the fills table for individual futures and options and just displays everything in the execution
	 * panel using the position table view with the position bean selection.
	 */
	public static final AttributeKey displayFillsFlag = new AttributeKey("displayFillsAsRepUnrep", Boolean.class);

	/**
	 * allow for a trading adaptor to specify whether or not sales code is displayed as part of the 
	 * order entry account ID combo box.  When this feature flag is set to true, the value of the sales 
	 * code from the account balances will be shown in the ID combo narrowly right of the account ID value.
	 */
	public static final AttributeKey showSalesCodeFlag = new AttributeKey("showSalesCodeInAccountCombo", Boolean.class);

	/**
	 * allow for trading adaptor to override the allowed FCMs to trade thru this adaptor.    
	 * When this attribute is set, the client will restrict orders from leaving CVS to be 
	 * routed to this FCM.  Even if there is more than one FCM setup for the account in CVS, 
	 * a dialog box will be displayed for each order instructing the user to change the FCM to 
	 * this trading adaptor proprietary FCM.  The declared attribute contains a comma separated list of
	 * FCM IDs (CVS assigned codes) and it should match the values in the allowedFCMs attribute of the
	 * adaptor directory (server side) for the full feature description.   The value here should really
	 * be the same as what is in the allowedFCMs to avoid confusion about which FCMs will route
	 * orders to this trading adaptor.
	 */
	public static final AttributeKey allowedFcmsOverride = new AttributeKey("allowedFCMsOverride", String.class);

	
	//
	// ---------------------- utility ------------------------
	//
	
	/**
	 * @return all display feature keys
	 */
	public static final AttributeKey[] allFeatures()
	{
		// A new array is built on every call, so a caller that changes it affects no one else. A
		// new key is only listed here once it is added. Boolean flags come first, then string
		// attributes.
		return new AttributeKey[]
		{
			// boolean flags
			pegSpreadFillsFlag,
			displayFillsFlag,
			showSalesCodeFlag,
			
			// strings
			allowedFcmsOverride
		};
	}
	
	
	//
	// --------------------- DisplayFeatures -----------------
	//
	
	/**
	 * setup a new display features instance
	 */
	public DisplayFeatures()
	{
		// Starts with no attributes set. Values are filled in through the inherited map under the
		// keys listed by allFeatures.
		super();
	}

}
