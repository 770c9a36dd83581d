package CVS.marketdata.cache;

import CVS.fix.codes.FixResponse;

/**
 * Hands the session's market data messages to a MarketDataCache.
 */
class ChartHost implements MessageHandler {
	private final MarketDataCache owner;

	ChartHost(MarketDataCache owner) {
		this.owner = owner;
	}

	@Override
	public void onMessage(FixResponse fix) {
		owner.onMessage(fix);
	}
}
