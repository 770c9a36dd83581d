package CVS.k.b.a.a.orders.monitors;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.orderentry2.AccountDescription;

/**
 * Listens to the provider and account monitors for the order set of an OrderFilterMonitor: an account added or removed
 * attaches or detaches it, and any order, execution or account change schedules a rebuild.
 */
class OrderFilterUpdates implements AccountListener, OrdersListener {

	final OrderFilterMonitor owner;

	OrderFilterUpdates(OrderFilterMonitor owner) {
		this.owner = owner;
	}

	@Override
	public void accountAdded(AccountDescription account) {
		owner.attachAccount(account);
	}

	@Override
	public void accountRemoved(AccountDescription account) {
		owner.detachAccount(account);
	}

	@Override
	public void orderUpdated(CVSOrder order) {
		owner.scheduleRebuild();
	}

	@Override
	public void executionReported(OrderEntry details) {
		owner.scheduleRebuild();
	}

	@Override
	public void accountChanged(AccountDescription account) {
		owner.scheduleRebuild();
	}
}
