/*
 * Defines the order-entry operations a session exposes: registering SessionCallback listeners;
 * sending single, spread and priced orders; cancelling, replacing and submitting orders; listing
 * orders; and checking a control-state change. An implementation is obtained from
 * SessionBackend.getApi, and SessionWrapper.getApi passes it through unchanged.
 */
package CVS.r.api;

import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.ContingentOrderInfo;
import CVS.dom.connection.CVSOrder;
import CVS.orderentry3.DoubleSeries;
import CVS.r.order.MultiLegOrder;

public interface SessionApi {
	
	void addListener(SessionCallback listener);
	void removeListener(SessionCallback listener);

	/**
	 * send spread order
	 * @param debit - debit spread order
	 * @param credit - credit spread order
	 */	
	void sendSpreadOrder(CVSOrder debit, DoubleSeries debitQuantities, CVSOrder credit, 
			DoubleSeries creditQuantities, double burstQty, int question);
	
	/**
	 * Unlike cancelOrder, replaceOrder and sendSpreadOrder, this method and submitOrder declare
	 * SessionException, so callers must catch or propagate it.
	 */
	void sendOrder(AccountDescription ad, CVSOrder order, DoubleSeries quantities, double burstQty, 
			int question,  MultiLegOrder pricing) throws SessionException;
	
	void cancelOrder(CVSOrder order);
	void replaceOrder(CVSOrder order);
	void submitOrder(CVSOrder order) throws SessionException ;
	
	ObjectListView getOrders() ;

    boolean checkControlChange(
    		ControlState control, 
    		ContingentOrderInfo criteria, 
    		String actionName, String message);

    String describeOrder(ContingentOrderInfo criteria);
	
}
