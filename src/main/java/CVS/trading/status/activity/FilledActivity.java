/*
 * Records a fill on a strategy's bid or ask order, keeping both the order and the fill record. The
 * detail shows the fill's order quantity, for example "bid filled (+100): " followed by the order.
 */
package CVS.trading.status.activity;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.marketmaking.schedule.PriceSide;
import CVS.marketmaking.schedule.StrategyParams;

public class FilledActivity extends Activity {
	private PriceSide side;

	private CVSOrder order;

	private FilledOrder fill;

	public FilledActivity(StrategyParams strategy, PriceSide side, CVSOrder order, FilledOrder fill) {
		super(strategy);
		this.side = side;
		this.order = order;
		this.fill = fill;
	}

	@Override
	protected String describeDetails() {
		if (side == PriceSide.BID) {
			return "bid filled (+" + fill.getOrderQuantity() + "): " + order;
		} else {
			return "ask filled (+" + fill.getOrderQuantity() + "): " + order;
		}
	}

	public CVSOrder getOrder() {
		return order;
	}

	public FilledOrder getFill() {
		return fill;
	}
}
