/*
 * Records a strategy suspension with its result; a market-suspended result prints as "strategy
 * suspended with: Market suspended".
 */
package CVS.trading.status.activity;

import CVS.marketmaking.schedule.ActionResult;
import CVS.marketmaking.schedule.StrategyParams;

public class StrategySuspendedActivity extends Activity {
	private ActionResult result;

	public StrategySuspendedActivity(StrategyParams strategy, ActionResult result) {
		super(strategy);
		this.result = result;
	}

	@Override
	protected String describeDetails() {
		return "strategy suspended with: " + result;
	}
}
