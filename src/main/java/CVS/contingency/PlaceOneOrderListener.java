package CVS.contingency;

import CVS.contingency2.OrderListenerAdapter;
import CVS.orderentry2.AccountDescription;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.r.order.MultiLegOrder;

import java.util.Objects;

/**
 * Hands the outcome of one VWAP order placement back to the task that placed it.
 */
class PlaceOneOrderListener extends OrderListenerAdapter {
	final PlaceOneOrderTask owner;

	PlaceOneOrderListener(PlaceOneOrderTask owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void onExecuted(String context, AccountDescription sourceAccount, MultiLegOrder orderEntry, OrderPlacedInfo orderInfo) {
		owner.onExecution(orderInfo);
	}

	@Override
	public void onException(String context, AccountDescription sourceAccount, MultiLegOrder orderEntry, ContingencyException ex) {
		owner.onCanceled(ex);
	}

	/** The user cancelled the placement in its review. */
	@Override
	public void onCanceled(String context, AccountDescription sourceAccount, MultiLegOrder orderEntry) {
		owner.cancelByUser();
	}
}
