package CVS.contingency;

import CVS.contingency2.PositionListenerAdapter;
import CVS.dom.connection.CVSOrder;
import CVS.orderentry2.AccountDescription;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.r.order.MultiLegOrder;

import java.util.Objects;

/**
 * Hands the ids of a replaced exit order back to its trailing stop contingency.
 */
class ExitReplacedCallback extends PositionListenerAdapter {
	final TrailingStopContingency2 owner;

	ExitReplacedCallback(TrailingStopContingency2 owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void onReplaced(String context, AccountDescription sourceAccount, CVSOrder curOrder, MultiLegOrder orderEntry, OrderReplacedInfo orderInfo) {
		// no info: the replace sent nothing (the exit already matched), so its ids stand
		if (orderInfo != null)
			owner.onOrderReplaced(orderInfo);
	}
}
