/*
 * Records that a strategy failed; an exception result prints as "strategy failed with: ERROR:
 * exception: " followed by its message.
 */
package CVS.trading.status.activity;

import CVS.marketmaking.schedule.ActionResult;
import CVS.marketmaking.schedule.StrategyParams;

public class StrategyFailedActivity extends Activity {
	private ActionResult result;

	public StrategyFailedActivity(StrategyParams strategy, ActionResult result) {
		super(strategy);
		this.result = result;
	}

	@Override
	protected String describeDetails() {
		return "strategy failed with: " + result;
	}
}
