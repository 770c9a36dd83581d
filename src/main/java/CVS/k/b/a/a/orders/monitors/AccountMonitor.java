/*
 * Lets several listeners share one account's order and position queries, with a count from
 * UsageCounter and a lifetime that MonitorRegistry owns. Each query looks up the OrderEntryAPI
 * book for the trading mode in the account descriptor. Queries return null when the account or API
 * is missing, and they log exceptions instead of throwing them. The notify methods pass order
 * updates, executions and account changes to every registered OrdersListener while holding the
 * listener list's lock.
 */
package CVS.k.b.a.a.orders.monitors;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.r.order.MessageView;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.OrdersManager;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.util.ErrorReporter;

import java.util.Iterator;

public class AccountMonitor extends UsageCounter {

	/**
	 * Holds the account this monitor reports; getAccount delegates to it, and reset disposes it.
	 */
	private AccountEventForwarder accountState;
	/**
	 * Registered OrdersListener objects, removed by identity rather than by equals.
	 */
	private ObjectList listeners;
	
	AccountMonitor(AccountDescription account) {
		listeners = new ObjectList(5);
		accountState = new AccountEventForwarder(this, account);
	}
	
	/**
	 * MonitorRegistry calls this after the count drops to zero and the monitor has been removed
	 * from its list.
	 */
	@Override
	void reset() {
		accountState.dispose();
		listeners.release();
		super.reset();
	}
	
	public AccountDescription getAccount() {
		return accountState.getAccount();
	}
	
	/**
	 * A null contract returns every order of the account, while a contract narrows the result to
	 * that instrument. Null comes back when the account or API is missing or a call throws.
	 */
	public ObjectListView getOrders(Contract contract) {
		
		ObjectListView ret = null;
		AccountDescription account = getAccount();
		
		if (account != null) {
			try {
				OrderEntryAPI api = OrderEntryAPI.getInstance();
				if (api == null) return ret;
				MessageView message = account.getDescriptor();
				OrdersManager manager = api.getBookForMode(message.getOrder()).getOrdersManager();
				if (contract != null)
					ret = manager.getOrdersForInstrument(message, contract);
				else
					ret = manager.getOrders(message);
			}
			catch(Throwable t) {
				ErrorReporter.report(t, this.getClass(), "API for account " + account + " - orders for: " + contract);
			}
		}
		
		return ret;
	}
	
	public ObjectListView getNetPositions() {
		
		ObjectListView ret = null;
		AccountDescription account = getAccount();
		
		if (account != null) {
			try {
				OrderEntryAPI api = OrderEntryAPI.getInstance();
				if (api == null) return ret;
				ret = api.getPositions(account.getDescriptor(), account.getDescriptor().getOrder());
			}
			catch(Throwable t) {
				ErrorReporter.report(t, this.getClass(), "API for account " + account + " - net positions");
			}
		}
		
		return ret;
	}
	
	public NetPosition getNetPosition(Contract c) {
		NetPosition ret = null;
		AccountDescription acct = getAccount();
		if (acct != null) {
			try {
				OrderEntryAPI api = OrderEntryAPI.getInstance();
				if (api == null) return ret;
				ret = api.getPositionFor(acct.getDescriptor(), acct.getDescriptor().getOrder(), c);
			}
			catch(Throwable t) {
				ErrorReporter.report(t, this.getClass(), "API for account " + acct + " - net position for: " + c);
			}
		}
		return ret;
	}
	
	// --------------------------------------------------------------------------
	//                                                         Listeners Handling Methods
	// --------------------------------------------------------------------------
	
	public void addListener(OrdersListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(OrdersListener listener) {
		listeners.removeIdentity(listener);
	}
	
	
	void notifyOrder(CVSOrder order) {
		// Each listener runs on the notifying thread while the list is locked; OrderDetailsCommand
		// only posts a task here.
		synchronized(listeners) {
			Iterator i = listeners.iterator();
			while(i.hasNext()) {
				OrdersListener listener = (OrdersListener) i.next();
				listener.orderUpdated(order);
			}
		}
	}
	
	void notifyExecution(OrderEntry details) {
		synchronized(listeners) {
			Iterator i = listeners.iterator();
			while(i.hasNext()) {
				OrdersListener listener = (OrdersListener) i.next();
				listener.executionReported(details);
			}
		}
	}
	
	void notifyAccount(AccountDescription account) {
		synchronized(listeners) {
			Iterator i = listeners.iterator();
			while(i.hasNext()) {
				OrdersListener listener = (OrdersListener) i.next();
				listener.accountChanged(account);
			}
		}
	}
}
