/*
 * Records that a strategy's bid or ask order was canceled, and prints the causing result as the
 * detail; any side other than BID prints as ask. updateOrder swaps in a newer copy of the same
 * order, matched by key, and returns true. It returns false when either order is null or the keys
 * differ.
 */
package CVS.trading.status.activity;

import CVS.dom.connection.CVSOrder;
import CVS.marketmaking.schedule.ActionResult;
import CVS.marketmaking.schedule.PriceSide;
import CVS.marketmaking.schedule.StrategyParams;

public class CanceledActivity extends Activity {
	private PriceSide side;

	private CVSOrder order;

	private ActionResult reason;

	public CanceledActivity(StrategyParams strategy, PriceSide side, CVSOrder order,
			ActionResult reason) {
		super(strategy);
		this.side = side;
		this.order = order;
		this.reason = reason;
	}

	@Override
	protected String describeDetails() {
		if (side == PriceSide.BID) {
			return "bid canceled: " + reason;
		} else {
			return "ask canceled: " + reason;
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
