/*
 * Stores one DataSourceSettings' cached routes in three lists, one each for trades, bids/asks and
 * historical data. The constructor records the settings' last-modified stamp. RouterRegistry uses
 * isStale to spot later edits and calls refresh to empty the lists and take the new stamp.
 * findEntry and addEntry pick the list from the data kind and ignore any other kind.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Exchange;
import CVS.contract.TradingMode;

/**
 * Routing entries of one data source configuration, split by data kind.
 */
class RouteCache extends LifecycleObject {

	/**
	 * Last-modified stamp of the settings at construction or last refresh.
	 */
	private long version;
	private DataSourceSettings source;
	private ObjectList bidAskEntries;
	private ObjectList tradeEntries;
	private ObjectList historicalEntries;
	final RouterRegistry owner;

	public RouteCache(RouterRegistry registry, DataSourceSettings source) {
		super();
		owner = registry;
		this.source = source;
		this.version = source.getLastModified();
		this.bidAskEntries = new ObjectList(5);
		this.tradeEntries = new ObjectList(5);
		this.historicalEntries = new ObjectList(5);
	}

	@Override
	public void release() {
		// A second release is a no-op, so clearAll may release a cache that was already released.
		if (isReleased2())
			return;
		this.bidAskEntries.release();
		this.tradeEntries.release();
		this.historicalEntries.release();
		super.release();
	}

	public DataSourceSettings getSource() {
		return source;
	}

	public boolean isStale() {
		// Any change of the settings' stamp, forward or back, marks every entry here as out of
		// date.
		return source.getLastModified() != version;
	}

	public void refresh() {
		this.version = source.getLastModified();
		this.bidAskEntries.clear();
		this.tradeEntries.clear();
		this.historicalEntries.clear();
	}

	/**
	 * Linear scan matching all three keys by identity; a null element stops the scan early.
	 */
	public RouteEntry findEntry(ContractType marketOrder, DataSetType source, Exchange market, TradingMode period) {
		ObjectList marketQuotes = null;
		if (source == DataSetType.TRADES) {
			marketQuotes = this.tradeEntries;
		} else if (source == DataSetType.BIDS_ASKS) {
			marketQuotes = this.bidAskEntries;
		} else if (source == DataSetType.HISTORICAL) {
			marketQuotes = this.historicalEntries;
		} else
			return null;
		for (int i = 0; i < marketQuotes.size(); i++) {
			RouteEntry entry = (RouteEntry) marketQuotes.get(i);
			if (entry == null)
				break;
			if (entry.orderType == marketOrder && entry.market == market && entry.sessionType == period)
				return entry;
		}
		return null;
	}

	/**
	 * Appends without a duplicate check; RouterRegistry.storeRoute calls findEntry first and
	 * updates an existing entry instead.
	 */
	public void addEntry(ContractType marketOrder, DataSetType source, Exchange market, TradingMode period,
			DataSource2 exchange) {
		ObjectList marketQuotes = null;
		if (source == DataSetType.TRADES) {
			marketQuotes = this.tradeEntries;
		} else if (source == DataSetType.BIDS_ASKS) {
			marketQuotes = this.bidAskEntries;
		} else if (source == DataSetType.HISTORICAL) {
			marketQuotes = this.historicalEntries;
		} else
			return;
		RouteEntry entry = new RouteEntry(this.owner);
		entry.orderType = marketOrder;
		entry.market = market;
		entry.sessionType = period;
		entry.result = exchange;
		marketQuotes.add(entry);
	}
}
