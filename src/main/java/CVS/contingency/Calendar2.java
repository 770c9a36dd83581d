package CVS.contingency;

import CVS.contingency2.PositionListenerAdapter;
import CVS.dom.connection.CVSOrder;
import CVS.orderentry2.AccountDescription;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.r.order.MultiLegOrder;

import java.util.Objects;

/**
 * Hands the id of the replacing limit order back to its trailing limit contingency.
 */
class Calendar2 extends PositionListenerAdapter {
	final TrailingLimitContingency owner;

	Calendar2(TrailingLimitContingency owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void onReplaced(String context, AccountDescription sourceAccount, CVSOrder curOrder, MultiLegOrder orderEntry, OrderReplacedInfo orderInfo) {
		owner.onOrderReplaced(orderInfo);
	}
}
