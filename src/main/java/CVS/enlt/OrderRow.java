/*
 * Fills a SimpleOrderKey from sixteen constructor arguments in one pass, starting from a new
 * AccountSettings and passing the values to superclass setters. The class keeps no state of its
 * own.
 */
package CVS.enlt;

import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.OrderLinkType;
import CVS.dom.connection.SimpleOrderKey;
import CVS.dom.connection.SpreadInfo;
import CVS.contract.Contract;
import CVS.r.order.AccountSettings;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;

/**
 * This class interfaces to the DOM data of an ENLT Row
 */
class OrderRow extends SimpleOrderKey {
	
	// ------------------------------------------------------------------------
	
	/**
	 * Instantiates a new OrderRow.
	 */
	public OrderRow(
    	String destination, String qualifier,
    	String altDestination, String altQualifier,
    	String userId, String userCategory,
    	String altUserId, SpreadInfo sourceInfo,
    	String sourceInfoDescription, Contract contract,
    	Timestamp2 marketInfo, OrderStatus orderState,
    	OrderType orderType, double price, int quantity,
    	Side side)
	{
		// Each row gets its own new AccountSettings.
		super(new AccountSettings());
		
		setTradeInstructions(sourceInfo);
		setExchange(orderType);
		setBuySell(side);
		setContract(contract);
		setTotalQty(quantity);
		setKey(destination);
		setSuffix(qualifier);
		setContraAccount(altDestination);
		setContraFirm(altQualifier);
		// userCategory is stored as the tag for the ENTERED_BY link type rather than through a
		// dedicated setter.
		setTag(OrderLinkType.ENTERED_BY, userCategory);
		setClientOrderId(altUserId);
		setSourceTime(marketInfo);
		setState(orderState);
		setPrice(price);
	}
}
