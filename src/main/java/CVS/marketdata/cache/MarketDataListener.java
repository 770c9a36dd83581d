package CVS.marketdata.cache;

import CVS.fix.codes.FixResponse;

/**
 * Hands the session's market data messages to a MarketDataCache2.
 */
class MarketDataListener implements MessageHandler {
	private final MarketDataCache2 owner;

	MarketDataListener(MarketDataCache2 owner) {
		this.owner = owner;
	}

	@Override
	public void onMessage(FixResponse fix) {
		owner.onMarketDataUpdate(fix);
	}
}
