package CVS.marketmaking.schedule;

import CVS.trading.status.activity.Activity;

/**
 * Listener for status, price, size and activity changes of a strategy.
 */
public interface StrategyListener2 {

	// public api...............................................................

	public void onStatusChanged(Strategy strategy, EngineState oldStatus,
			EngineState newStatus);

	/**
	 * The hub calls these for each listener in turn; a throw ends that round and is reported, not
	 * rethrown.
	 */
	public void onPriceChanged(Strategy strategy, PriceType field);

	public void onValueChanged(Strategy strategy, SizeType size);

	public void onActivity(Strategy strategy, Activity activity);
}
