/*
 * Records that a strategy stopped, with no data beyond the strategy and timestamp.
 */
package CVS.trading.status.activity;

import CVS.marketmaking.schedule.StrategyParams;

public class StrategyStoppedActivity extends Activity {
	public StrategyStoppedActivity(StrategyParams strategy) {
		super(strategy);
	}

	@Override
	protected String describeDetails() {
		return "strategy stopped";
	}
}
