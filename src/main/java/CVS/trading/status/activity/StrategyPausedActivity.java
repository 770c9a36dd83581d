/*
 * Records that a strategy was paused, with no data beyond the strategy and timestamp.
 */
package CVS.trading.status.activity;

import CVS.marketmaking.schedule.StrategyParams;

public class StrategyPausedActivity extends Activity {
	public StrategyPausedActivity(StrategyParams strategy) {
		super(strategy);
	}

	@Override
	protected String describeDetails() {
		return "strategy paused";
	}
}
