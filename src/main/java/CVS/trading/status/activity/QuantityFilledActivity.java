/*
 * Records a filled quantity on one side without order details; any side other than BID prints as
 * "ask filled: " followed by the quantity.
 */
package CVS.trading.status.activity;

import CVS.marketmaking.schedule.PriceSide;
import CVS.marketmaking.schedule.StrategyParams;

public class QuantityFilledActivity extends Activity {
	private PriceSide side;

	private int quantity;

	public QuantityFilledActivity(StrategyParams strategy, PriceSide side, int quantity) {
		super(strategy);
		this.side = side;
		this.quantity = quantity;
	}

	@Override
	protected String describeDetails() {
		if (side == PriceSide.BID) {
			return "bid filled: " + quantity;
		} else {
			return "ask filled: " + quantity;
		}
	}
}
