/*
 * Records an attempt to place a bid or ask order and prints the result of that attempt. For
 * example, a market-closed result gives "ask placed: Market closed", and a success gives "bid
 * placed: DONE: " followed by its message.
 */
package CVS.trading.status.activity;

import CVS.dom.connection.CVSOrder;
import CVS.marketmaking.schedule.ActionResult;
import CVS.marketmaking.schedule.PriceSide;
import CVS.marketmaking.schedule.StrategyParams;

public class PlacedActivity extends Activity {
	private PriceSide side;

	private CVSOrder order;

	private ActionResult result;

	public PlacedActivity(StrategyParams strategy, PriceSide side, CVSOrder order,
			ActionResult result) {
		super(strategy);
		this.side = side;
		this.order = order;
		this.result = result;
	}

	@Override
	protected String describeDetails() {
		if (side == PriceSide.BID) {
			return "bid placed: " + result;
		} else {
			return "ask placed: " + result;
		}
	}

	public PriceSide getSide() {
		return side;
	}

	public CVSOrder getOrder() {
		return this.order;
	}

	/**
	 * Replaces the stored order with the given one when both have the same key.
	 * 
	 * @param order
	 *            the updated order
	 */
	public boolean updateOrder(CVSOrder order) {
		// Returns false and keeps the stored order when either order is null or the keys differ;
		// it returns true only after replacing the order.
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
