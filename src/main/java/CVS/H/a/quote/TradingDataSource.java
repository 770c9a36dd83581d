package CVS.H.a.quote;

import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.r.order.MultiLegOrder;
import CVS.H.order.bridge.Initiator;

/**
 * Order queries and actions for one account, with listeners for order changes.
 */
public interface TradingDataSource {

	// order level
	ObjectListView getWorkingOrders();// returns open orders
	/**
	 * Looks an order up by its number.
	 */
	CVSOrder getOrder(String orderNo);// return actual order by no
	NetPosition getNetPosition(Contract instrument);// get instrument position summary

	/**
	 * Each action carries the initiator that started it.
	 */
	OrderPlacedInfo placeOrder(MultiLegOrder order, Initiator initiator);
	OrderReplacedInfo replaceOrder(CVSOrder order, MultiLegOrder newOrder, Initiator initiator);
	OrderIdentity cancelOrder(CVSOrder order, Initiator initiator);

	// list of listeners
	void addOrderListener(OrderListener l);// add listener to track order change
	void removeOrderListener(OrderListener l);

}
