/*
 * Records that a strategy resumed, with no data beyond the strategy and timestamp.
 */
package CVS.trading.status.activity;

import CVS.marketmaking.schedule.StrategyParams;

public class StrategyResumedActivity extends Activity {
	public StrategyResumedActivity(StrategyParams strategy) {
		super(strategy);
	}

	@Override
	protected String describeDetails() {
		return "strategy resumed";
	}
}
