package CVS.quotes;

import java.util.Iterator;
import java.util.Objects;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Exchange;
import CVS.contract.ExchangesData;
import CVS.contract.FeedType;
import CVS.contract.TradingMode;

/**
 * Holds the data source columns for each combination of exchange, trading
 * mode, product and data set. To get the columns for a given combination,
 * use lookupFields.
 */
class EntryIndex extends LifecycleObject {

    /**
     * Entries are searched in insertion order and the first match wins, so the order built by load
     * decides lookups.
     */
    private ObjectList items;

    /**
     * Creates a new column entry index.
     * @param panel
     */
    public EntryIndex(DataSourcePanel panel) {
        super();

        // The panel is only checked, not kept.
        Objects.requireNonNull(panel);

        items = new ObjectList();
        // Loaded at once so lookups work as soon as the index exists.
        load();
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        for (int n = 0; n < items.size(); n++) {
            ColumnEntry entry = (ColumnEntry) items.get(n);
            entry.release();
        }

        items.release();
        super.release();
    }

    /**
     * Rebuilds all entries from ExchangesData; the options columns depend on the OrderRouter
     * session state at the time of the call, so a later change needs another load.
     */
    public void load() {
        for (int n = 0; n < items.size(); n++) {
            ((ColumnEntry) items.get(n)).release();
        }
        items.clear();

        // Preload the entries from exchanges
        ExchangesData exchanges = ExchangesData.getInstance();

        // First add all the known exchanges
        ObjectList all = new ObjectList();
        Iterator<String> iter = exchanges.iterateExchanges();
        while (iter.hasNext()) {
            String symbol = iter.next();
            // Exchanges that can't be resolved from their symbol are left out.
            Exchange e = exchanges.findExchangeByType(symbol, exchanges.findExchangeType(symbol));
            if (e == null) {
                continue; // shouldn't happen
            }
            all.add(e);
        }

        // Add the group for each product
        ContractType[] products = ContractType.values();
        // One entry per product, exchange and trading mode that has session times, so the same
        // exchange and mode appear once for each product.
        for (ContractType product : products) {
            for (int k = 0; k < all.size(); k++) {
                // Get the trading modes for the given exchange
                Exchange e = (Exchange) all.get(k);
                ObjectListView times = e.getQuotes();

                if (times != null) {
                    for (int m = 0; m < times.size(); m++) {
                        // Get the trading mode and session times
                        TradingMode tradingMode = (TradingMode) times.get(m);
                        ObjectListView sessions = exchanges.getSessionTimes(e, tradingMode);
                        if (sessions == null) {
                            continue;
                        }

                        // Every entry built in load has a null source, so a lookup that gives a
                        // source can only match at the fallback that drops it.
                        ColumnEntry entry = new ColumnEntry(this, e, tradingMode, product, null);

                        // Check if the trading mode requires special order entry settings
                        boolean server = tradingMode == TradingMode.ELECTRONIC && OrderRouter.isSessionLive();
                        boolean oe = server && OrderRouter.isOeAllowed(e, tradingMode);

                        // OPTIONS leads the columns when order entry is allowed; otherwise, in a
                        // live electronic session, it follows each SERVER column.
                        if (oe) {
                            entry.addColumn(DataSource2.OPTIONS);
                        }

                        // Add the data source for each feed type
                        for (int n = 0; n < sessions.size(); n++) {
                            FeedType feedType = (FeedType) sessions.get(n);

                            // Check if it is for server data
                            if (feedType == FeedType.SERVER) {
                                entry.addColumn(DataSource2.SERVER);
                                if (server && !oe) {
                                    entry.addColumn(DataSource2.OPTIONS);
                                }
                            } else {
                                // Add the trading data source
                                entry.addColumn(DataSource2.fromCode(feedType.getCode()));
                            }
                        }

                        items.add(entry);
                    }
                }
            }
        }

        // Add entries for stocks and options on stocks
        ObjectListView allSessions = exchanges.getSessionTimesAll();
        if (allSessions != null) {
            ColumnEntry spEntry = new ColumnEntry(this, null, null, ContractType.STOCKS, null);
            ColumnEntry spXentry = new ColumnEntry(this, null, null, ContractType.OPTIONS_ON_STOCKS, null);


            for (int n = 0; n < allSessions.size(); n++) {
                FeedType feedType = (FeedType) allSessions.get(n);
                if (feedType == FeedType.EQUITY) {
                    spEntry.addColumn(DataSource2.EQUITY);
                    spXentry.addColumn(DataSource2.EQUITY);
                } else if (feedType == FeedType.YAHOO) {
                    spEntry.addColumn(DataSource2.YAHOO);
                    spXentry.addColumn(DataSource2.YAHOO);
                } else {
                    DataSource2 ds = DataSource2.fromCode(feedType.getCode());
                    spEntry.addColumn(ds);
                    spXentry.addColumn(ds);
                }
            }

            items.add(spEntry);
            items.add(spXentry);
        }

        // Add specific entry for the indices
        ObjectListView indiceSessions = exchanges.getSessionTimesBySession();
        if (indiceSessions != null) {
            // Indices also have null exchange and trading mode, and only the product tells them
            // apart.
            ColumnEntry indiceEntry = new ColumnEntry(this, null, null, ContractType.INDICE, null);
            for (int n = 0; n < indiceSessions.size(); n++) {
                FeedType feedType = (FeedType) indiceSessions.get(n);

                // Check if it is for server data
                if (feedType == FeedType.SERVER) {
                    indiceEntry.addColumn(DataSource2.SERVER);
                } else {
                    // Add the trading data source
                    indiceEntry.addColumn(DataSource2.fromCode(feedType.getCode()));
                }
            }

            items.add(indiceEntry);
        }
    }

    /**
     * Looks for an entry with the given criteria. Returns null if not found.
     */
    public ObjectListView lookupFields(Exchange exchange, TradingMode tradingMode, ContractType product, DataSetType source) {
        // Tries the exact combination first, then drops criteria one at a time; e.g. a lookup with
        // a source and no exact entry ends at exchange, mode and product with a null source.
        ColumnEntry target = findEntry(exchange, tradingMode, product, source);
        if (target != null) {
            return target.getColumns();
        }
        // Fall back to less specific entries by dropping the source,
        // the product and the trading mode until there's a result.
        target = findEntry(exchange, tradingMode, product, null);
        if (target != null) {
            return target.getColumns();
        }

        target = findEntry(exchange, tradingMode, null, null);
        if (target != null) {
            return target.getColumns();
        }

        target = findEntry(exchange, null, null, null);
        if (target != null) {
            return target.getColumns();
        }

        // The last fallback ignores the exchange and matches on the trading mode alone.
        target = findEntry(null, tradingMode, null, null);
        if (target != null) {
            return target.getColumns();
        }

        return null;
    }

    private ColumnEntry findEntry(Exchange exchange, TradingMode tradingMode, ContractType product, DataSetType src) {
        for (int n = 0; n < items.size(); n++) {
            ColumnEntry entry = (ColumnEntry) items.get(n);
            // All four values are compared by identity, and null only matches an entry whose value
            // is also null; it is not a wildcard.
            if (entry.getExchange() == exchange && entry.getTradingMode() == tradingMode && entry.getProduct() == product && entry.source == src) {
                return entry;
            }
        }

        return null;
    }
}
