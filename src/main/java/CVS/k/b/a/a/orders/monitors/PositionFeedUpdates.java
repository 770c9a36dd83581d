package CVS.k.b.a.a.orders.monitors;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.orderentry2.AccountDescription;

/**
 * Listens to the provider and account monitors for the positions of a PositionFeed: an account added or removed
 * attaches or detaches it, and any order, execution or account change schedules a rebuild.
 */
class PositionFeedUpdates implements AccountListener, OrdersListener {

	final PositionFeed owner;

	PositionFeedUpdates(PositionFeed owner) {
		this.owner = owner;
	}

	@Override
	public void accountAdded(AccountDescription account) {
		owner.attach(account);
	}

	@Override
	public void accountRemoved(AccountDescription account) {
		owner.detach(account);
	}

	@Override
	public void orderUpdated(CVSOrder order) {
		owner.refresh();
	}

	@Override
	public void executionReported(OrderEntry details) {
		owner.refresh();
	}

	@Override
	public void accountChanged(AccountDescription account) {
		owner.refresh();
	}
}
