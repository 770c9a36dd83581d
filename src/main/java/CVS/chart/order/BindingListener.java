/*
 * Passes each gateway order update to the owning DataSourceBinding's notifyObservers; execution
 * and account updates are ignored.
 */
package CVS.chart.order;

import CVS.q.c.r.b.cache.OrderListener;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;

import java.util.Objects;

class BindingListener
implements OrderListener {
	final DataSourceBinding owner;

	BindingListener(DataSourceBinding owner) {
		// A null owner fails here at construction rather than on the first order update.
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void onOrderUpdate(CVSOrder order) {
		this.owner.notifyObservers(order);
	}

	@Override
	public void onExecution(OrderEntry execution) {
	}

	@Override
	public void onAccountUpdate(AccountDescription account) {
	}
}
