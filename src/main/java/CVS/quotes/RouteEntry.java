package CVS.quotes;

import CVS.contract.Exchange;
import CVS.contract.TradingMode;

/**
 * Cached routing result for a contract type, exchange and trading mode.
 */
class RouteEntry {

	/**
	 * Compared by reference. The data kind is implied by the list holding the entry.
	 */
	ContractType orderType;
	Exchange market;
	TradingMode sessionType;
	DataSource2 result;

	RouteEntry(RouterRegistry registry) {
	}
}
