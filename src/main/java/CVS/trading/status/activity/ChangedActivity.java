/*
 * Records a change to a strategy's bid or ask order and prints the order itself as the detail.
 * updateOrder replaces the stored order only when both orders are non-null and share a key, and
 * returns true in that case.
 */
package CVS.trading.status.activity;

import CVS.dom.connection.CVSOrder;
import CVS.marketmaking.schedule.PriceSide;
import CVS.marketmaking.schedule.StrategyParams;

public class ChangedActivity extends Activity {
	private PriceSide side;

	private CVSOrder order;

	public ChangedActivity(StrategyParams strategy, PriceSide side, CVSOrder order) {
		super(strategy);
		this.side = side;
		this.order = order;
	}

	@Override
	protected String describeDetails() {
		if (side == PriceSide.BID) {
			return "bid changed: " + order;
		} else {
			return "ask changed: " + order;
		}
	}

	public PriceSide getSide() {
		return side;
	}

	public CVSOrder getOrder() {
		return this.order;
	}

	public boolean updateOrder(CVSOrder order) {
		boolean rv = false;
		if (this.order != null) {
			if (order != null) {
				if (this.order.getKey().equals(order.getKey())) {
					this.order = order;
					rv = true;
				}
			}
		}
		return rv;
	}
}
