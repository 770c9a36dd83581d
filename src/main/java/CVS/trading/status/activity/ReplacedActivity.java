/*
 * Records that a strategy's bid or ask order was replaced, keeping the old order, its replacement
 * and the result, which is printed as the detail. Only the replacement can change later.
 * updateReplacement swaps in a newer copy with the same key and returns true. It returns false
 * when either order is null or the keys differ, and the original order is never touched.
 */
package CVS.trading.status.activity;

import CVS.dom.connection.CVSOrder;
import CVS.marketmaking.schedule.ActionResult;
import CVS.marketmaking.schedule.PriceSide;
import CVS.marketmaking.schedule.StrategyParams;

public class ReplacedActivity extends Activity {
	private PriceSide side;

	private CVSOrder order;

	private CVSOrder replacement;

	private ActionResult reason;

	public ReplacedActivity(StrategyParams strategy, PriceSide side, CVSOrder order,
			CVSOrder replacement, ActionResult reason) {
		super(strategy);
		this.side = side;
		this.order = order;
		this.replacement = replacement;
		this.reason = reason;
	}

	@Override
	protected String describeDetails() {
		if (side == PriceSide.BID) {
			return "bid replaced: " + reason;
		} else {
			return "ask replaced: " + reason;
		}
	}

	public PriceSide getSide() {
		return side;
	}

	public CVSOrder getOrder() {
		return this.order;
	}

	public CVSOrder getReplacement() {
		return this.replacement;
	}

	public boolean updateReplacement(CVSOrder replacement) {
		boolean rv = false;
		if (this.replacement != null) {
			if (replacement != null) {
				if (this.replacement.getKey().equals(replacement.getKey())) {
					this.replacement = replacement;
					rv = true;
				}
			}
		}
		return rv;
	}
}
