package CVS.quotes;

import CVS.contract.Exchange;
import CVS.contract.TradingMode;

/**
 * Singleton holding the last routed exchange, trading mode and result.
 */
class LastRoute {

	/**
	 * One-slot cache for findRoute, read and written only while synchronized on this instance.
	 */
	Exchange lastMarket;
	TradingMode lastSession;
	DataSource2 lastResult;

	private LastRoute() {
	}

	/**
	 * Set to null by clearRoutes to discard the slot.
	 */
	static volatile LastRoute instance = null;

	public static LastRoute getInstance() {
		if (instance == null) {
			instance = new LastRoute();
		}
		return instance;
	}
}
