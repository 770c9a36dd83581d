package CVS.contingency;

import CVS.contingency2.OrderListenerAdapter;
import CVS.orderentry2.AccountDescription;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.r.order.MultiLegOrder;

import java.util.Objects;

/**
 * Hands the id of a newly placed exit order back to its trailing stop contingency.
 */
class ExitPlacedCallback extends OrderListenerAdapter {
	final TrailingStopContingency2 owner;

	ExitPlacedCallback(TrailingStopContingency2 owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void onExecuted(String context, AccountDescription sourceAccount, MultiLegOrder orderEntry, OrderPlacedInfo orderInfo) {
		owner.onContingencyPlaced(orderInfo);
	}
}
