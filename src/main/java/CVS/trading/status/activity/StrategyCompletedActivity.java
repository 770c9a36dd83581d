/*
 * Records that a strategy completed; a success result prints as "strategy completed with: DONE: "
 * followed by its message.
 */
package CVS.trading.status.activity;

import CVS.marketmaking.schedule.ActionResult;
import CVS.marketmaking.schedule.StrategyParams;

public class StrategyCompletedActivity extends Activity {
	private ActionResult result;

	public StrategyCompletedActivity(StrategyParams strategy, ActionResult result) {
		super(strategy);
		this.result = result;
	}

	@Override
	protected String describeDetails() {
		return "strategy completed with: " + result;
	}
}
