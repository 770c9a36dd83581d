/*
 * Mutable order state handed to the encoder: action, account, legs, validation response, open
 * orders, positions, balance amounts and routing flags. Fields are public and set directly by
 * callers, and copies share every referenced object with their source.
 */
package trade.order;

import CVS.collections.ObjectList;
import CVS.contract.Money;
import CVS.orderentry2.AccountDataProvider;
import CVS.dom.connection.BaseOrder;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;

public class Order implements Cloneable {

	/** may be OP_NEW_ORDER, OP_CANCEL_REPLACE, OP_CANCEL */
	public OrderAction action;
	/** account and provider */
	public Security account;
	/** order legs */
	public MultiLegOrder legs;
	/** order validation result */
	public BaseOrder response;
	public AccountDataProvider venue;
	/** open order list */
	public ObjectList subOrders;
	/** positions */
	public ObjectList holdings;
	public Money bid;
	public Money ask;
	public ObjectList expiry;
	public double averagePrice;
	public double marketPrice;
	/** throughput attributes */
	public boolean allOrNone;
	public boolean immediateOrCancel;
	public boolean doNotIncrease;
	public boolean routable;
	/** used for cancel replace and cancel */
	public String origOrderId;
	/** send status */
	public boolean sent;

	/** Creates a new order */
	public Order()
	{
		// NaN marks an unknown average price, so the encoder writes an empty average price
		// attribute instead of a number.
		averagePrice = Double.NaN;
		allOrNone = false;
		immediateOrCancel = false;
		doNotIncrease = false;
		// Not routable by default, so the encoder sets its block flag and a fresh order carries
		// flag code 8.
		routable = false;
		sent = false;
		action = OrderAction.OP_NEW_ORDER;
	}

	/**
	 * shallow copy
	 */
	public Order(Order order) {
		// Reference copy: legs, lists, response and money objects are shared, so changing them
		// through the copy changes the source.
		this.action = order.action;
		this.account = order.account;
		this.legs = order.legs;
		this.response = order.response;
		this.venue = order.venue;
		this.subOrders = order.subOrders;
		this.holdings = order.holdings;
		this.bid = order.bid;
		this.ask = order.ask;
		this.expiry = order.expiry;
		this.averagePrice = order.averagePrice;
		this.marketPrice = order.marketPrice;
		this.allOrNone = order.allOrNone;
		this.immediateOrCancel = order.immediateOrCancel;
		this.doNotIncrease = order.doNotIncrease;
		this.routable = order.routable;
		this.origOrderId = order.origOrderId;
		this.sent = order.sent;
	}

	/**
	 * shallow copy
	 */
	public Order copy() {
		return new Order(this);
	}
	
	/**
	 * Delegates to copy instead of super.clone, so the result is the same shallow copy and no
	 * CloneNotSupportedException can arise.
	 */
	public Object clone() {
		return copy();
	}
}
