/*
 * Connects a TradingSession's gateway to a list of OrderHandler observers. connect registers a
 * BindingListener on the gateway, and its order updates come back through notifyObservers, which
 * dispatches each order with the account taken from the order itself. disconnect unregisters that
 * listener, drops the session and releases the observer list, and after that findOrder returns
 * null.
 */
package CVS.chart.order;

import CVS.collections.ObjectList;
import CVS.q.c.r.b.cache.TradingSession;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.orderentry3.AmendHost;
import CVS.orderentry3.OrderHandler;

class DataSourceBinding
implements AmendHost  {
	private TradingSession owner;
	private BindingListener listener;

	private ObjectList observers;

	public DataSourceBinding(TradingSession owner) {
		this.owner = owner;

		this.observers = new ObjectList(1);
	}

	@Override
	public void connect() {
		this.listener = new BindingListener(this);

		this.owner.getGateway().addListener(this.listener);
	}

	@Override
	public void disconnect() {
		if (this.owner != null) {
			this.owner.getGateway().removeListener(listener);

			this.owner = null;
		}

		this.observers.release();
	}

	@Override
	public void addListener(OrderHandler observer) {
		this.observers.add(observer);
	}

	@Override
	public void removeListener(OrderHandler observer) {
		this.observers.removeIdentity(observer);
	}

	final void notifyObservers(CVSOrder order) {
		AccountDescription account = getAccountFor(order);

		// Iterates while holding the observer list's monitor; the account is looked up before the
		// lock is taken.
		synchronized (this.observers) {
			for (OrderHandler observer : (Iterable<OrderHandler>) this.observers)
				observer.dispatch(account, order);
		}
	}

	@Override
	public AccountDescription getAccountFor(CVSOrder order) {
		return order.getAccountRef();
	}

	@Override
	public CVSOrder findOrder(AccountDescription account, String link) {
		TradingSession owner = this.owner;
		// Reads the field once, so a disconnect that clears it cannot land between the null check
		// and the gateway call.
		return owner == null ? null : owner.getGateway().getOrder(link);
	}
}
