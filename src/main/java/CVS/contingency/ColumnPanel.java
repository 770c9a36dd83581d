package CVS.contingency;

import CVS.contingency2.OrderListenerAdapter;
import CVS.orderentry2.AccountDescription;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.r.order.MultiLegOrder;

import java.util.Objects;

/**
 * Hands the id of a newly placed limit order back to its trailing limit contingency.
 */
class ColumnPanel extends OrderListenerAdapter {
	final TrailingLimitContingency owner;

	ColumnPanel(TrailingLimitContingency owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void onExecuted(String context, AccountDescription sourceAccount, MultiLegOrder orderEntry, OrderPlacedInfo orderInfo) {
		owner.onOrderPlaced(orderInfo);
	}
}
