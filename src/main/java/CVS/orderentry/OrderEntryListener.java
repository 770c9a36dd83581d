/*
 * Callbacks that OrderEntryProxy calls on each registered listener for order-book and contract
 * events, passing each boolean flag through unchanged; onRefresh carries no data and is fired by
 * the proxy's refresh task after it clears the account.
 */
package CVS.orderentry;

import CVS.contingency.OrderContingency;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;

/** 
 * Listener for changes to order entry.
 */
public interface OrderEntryListener {
	public void onOrderChanged(AccountDescription order, CVSOrder x, boolean estimated);
	public void onOrderUpdated(AccountDescription order, OrderEntry entry, boolean user);
	public void onOrderRemoved(AccountDescription order, OrderEntry orderEntry, boolean estimated);
	public void onRefresh();
	public void onContractUpdated(OrderContingency contingency, boolean estimated);
	public void onContractRemoved(OrderContingency contingency, boolean estimated);
	public void onContractChanged(OrderContingency contingency, boolean estimated);
}
