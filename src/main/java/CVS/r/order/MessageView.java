package CVS.r.order;

import CVS.order.FeedSource;
import CVS.order.TradingMode;

/**
 * It represents the view of order-related messages.
 *
 */
public interface MessageView
{
	//
	// ----------------------- MessageView ---------------------
	//
	
	/**
	 * this method will retrieve the reference to the source trading mode 
	 * @return the order entry description identifying the order source
	 */
	TradingMode getOrder();

	/**
	 * Same as getOrder: the source trading mode.
	 */
	default TradingMode getSource() {
		return getOrder();
	}

	/**
	 * Same as getOrder, under the names the order-entry callers use.
	 */
	default TradingMode getTradingMode() {
		return getOrder();
	}

	default TradingMode getMode() {
		return getOrder();
	}

	default TradingMode getAccountType() {
		return getOrder();
	}

	/**
	 * this method will retrieve the account that originated the 
	 * message
	 * @return the order entry account description if order source is an order entry API;
	 *         otherwise null. 
	 */
	FeedSource getAccount();
	
	/**
	 * this method provides the title that describes the body
	 * of the message
	 * @return the message title (i.e. message body headline )
	 */
	String getTitle();
	
	/**
	 * this method retrieves the detailed text describing
	 * the message content
	 * @return the body of the message
	 */
	String getDescription();
	
	/**
	 * this method will retrieve the one line summary 
	 * of the message.
	 * @return the message summary (one liner)
	 */
	String getSummary();

	
}
