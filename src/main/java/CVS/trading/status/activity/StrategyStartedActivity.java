/*
 * Records that a strategy started, with no data beyond the strategy and timestamp.
 */
package CVS.trading.status.activity;

import CVS.marketmaking.schedule.StrategyParams;

public class StrategyStartedActivity extends Activity {
	public StrategyStartedActivity(StrategyParams strategy) {
		super(strategy);
	}

	@Override
	protected String describeDetails() {
		return "strategy started";
	}
}
