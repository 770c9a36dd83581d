/*
 * Keeps a process-wide ordered list of quote data sources and picks one for a contract. init fills
 * the list from the symbol registry's exchange keys, skipping keys with no exchange and any
 * excluded source, then puts the excluded sources at the front of the list. getDefaultSource asks
 * the futures quote API and falls back to the first list entry. getContractSource tries a
 * description match, then the API's own choice, then the first listed non-default source the API
 * reports as registered. Until init runs the list is empty.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.StockInstrument;
import CVS.contract.SymbolRegistry;
import CVS.util.ErrorReporter;

import java.util.Enumeration;

class DataSourceRegistry {
    /**
     * Never taken from the exchange keys, but init still places these at the head of the list, and
     * isSelectable always rejects them.
     */
    private static DataSource2[] excludedSources = new DataSource2[] {
        DataSource2.YAHOO
    };
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile DataSourceRegistry instance = null;

    public static DataSourceRegistry getInstance() {
        if (instance == null) {
            synchronized (DataSourceRegistry.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (instance == null) {
                    instance = new DataSourceRegistry();
                }
            }
        }

        return instance;
    }

    private ObjectList sources;

    private DataSourceRegistry() {
        sources = new ObjectList(excludedSources.length);
    }

    /**
     * Rebuilds the list from scratch, so calling it again drops the previous contents. Each stage
     * reports its own failure and moves on, so a failure while reading keys still leaves the
     * excluded sources inserted.
     */
    public void init() {
        try {
            sources.clear();
            SymbolRegistry registry = SymbolRegistry.getInstance();

            Enumeration keys = registry.getExchangeKeys();
            String key;
            DataSource2 source;
            boolean excludeSource;

            while (keys.hasMoreElements()) {
                key = (String) keys.nextElement();

                // A key the registry lists but cannot resolve to an exchange produces no source.
                if (registry.getExchange(key) == null) {
                    continue;
                }

                source = DataSource2.fromCode(key);
                excludeSource = false;

                for (int i = 0; i < excludedSources.length; i++) {
                    if (excludedSources[i] == source) {
                        excludeSource = true;
                        break;
                    }
                }

                if (excludeSource) {
                    continue;
                }

                sources.add(source);
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "EQT - init the data source controller");
        }

        try {
            // Inserting at index 0 from the last element backwards keeps the excluded sources in
            // array order at the head: [A, B] inserts B, then A, giving A, B, followed by the
            // rest.
            for (int i = excludedSources.length - 1; i >= 0; i--) {
                sources.insert(excludedSources[i], 0);
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "EQT - init the data source controller");
        }
    }

    public DataSource2 getDefaultSource() {
        DataSource2 source = null;

        try {
            source = ServiceLocator.getInstance().getQuoteHandler().getFutures().getDefaultDataSource();
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "EQT - get default data source");
        }

        // If the API throws or has no default, the first list entry is used; after a successful
        // init that is the first excluded source.
        if (source == null) {
            source = (DataSource2) sources.first();
        }

        return source;
    }

    public ObjectListView getSourceList() {
        return sources.getView();
    }

    public DataSource2 getContractSource(DataSourceSettings context, StockInstrument contract, DataSetType extra) {
        DataSource2 source = null;

        try {
            // When this instrument flag is set, only a source whose code equals the instrument
            // description is accepted. With no match the method returns null without trying the
            // API or the default.
            if (contract.getInstrument().getAge()) {
                String symbol = contract.getInstrument().getDescription();
                for (int i = 0; i < sources.size(); i++) {
                    DataSource2 candidate = (DataSource2) sources.get(i);

                    if (candidate.getCode().equals(symbol)) {
                        return candidate;
                    }
                }

                return source;
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "EQT - get contract data source: " + contract);
        }

        try {
            source = ServiceLocator.getInstance().getQuoteHandler().getFutures().getDataSourceFor(contract);
            if (source != null) {
                return source;
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "EQT - get contract data source: " + contract);
        }

        // The default is found before the scan so it can be skipped: a registered non-default
        // source wins, and the default is returned only when no other listed source is registered
        // for the contract.
        DataSource2 fallback = getDefaultSource();

        try {
            StockQuotesApi api = ServiceLocator.getInstance().getQuoteHandler().getFutures();
            DataSource2 interesting;

            for (int i = 0; i < sources.size(); i++) {
                interesting = (DataSource2) sources.get(i);

                if (interesting == fallback) {
                    continue;
                }

                if (api.isRegistered(interesting, contract)) {
                    source = interesting;
                    break;
                }
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "EQT - get contract data source: " + contract);
        }

        if (source == null) {
            source = fallback;
        }

        return source;
    }

    /**
     * True only for a source that is in the current list and not in the excluded array, so an
     * excluded source that init put at the head is listed but still returns false.
     */
    public boolean isSelectable(DataSource2 source) {
        if (getSourceList().indexOf(source) < 0) {
            return false;
        }

        for (int i = 0; i < excludedSources.length; i++) {
            if (excludedSources[i] == source) {
                return false;
            }
        }

        return true;
    }
}
