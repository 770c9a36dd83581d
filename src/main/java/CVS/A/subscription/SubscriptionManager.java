/*
 * Lazily created singleton that holds the list of quote data sources, one per exchange id in the
 * CFD registry that resolves to an exchange, and picks a source for a contract. loadSources must
 * run before the lookups can find anything in the list. getDefaultSource prefers the server's
 * default source; getSourceFor prefers the source named by the instrument, then the default source
 * if it has the contract registered, then any other source that has it.
 */
package CVS.A.subscription;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.CfdContract;
import CVS.contract.CfdRegistry;
import CVS.quotes.CFDQuotesApi;
import CVS.quotes.DataSetType;
import CVS.quotes.DataSource2;
import CVS.quotes.DataSourceSettings;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;

import java.util.Enumeration;

public class SubscriptionManager {

    // <editor-fold defaultstate="collapsed" desc="Singleton constructor">
    private static volatile SubscriptionManager instance = null;

    public static SubscriptionManager getInstance() {
        // Double-checked locking: the volatile field makes the instance built inside the lock
        // visible to threads that skip the lock.
        if (instance == null) {
            synchronized (SubscriptionManager.class) {
                if (instance == null) {
                    instance = new SubscriptionManager();
                }
            }
        }
        return instance;
    }


    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Data members">

    private ObjectList sources = new ObjectList(1);

    // </editor-fold>


    //
    // #region Public API
    //

    private SubscriptionManager() {
    }

    public void loadSources() {
        try {
            // The list is rebuilt from scratch on each call; a failure partway leaves only the
            // sources added before it.
            sources.clear();
            CfdRegistry registry = CfdRegistry.getInstance();
            for (Enumeration enumeration = registry.getExchangeIds(); enumeration.hasMoreElements(); ) {
                String exchangeId = (String) enumeration.nextElement();
                // Exchange ids with no exchange entry in the registry get no source.
                if (registry.getExchange(exchangeId) == null) {
                    continue;
                }

                DataSource2 source = DataSource2.fromCode(exchangeId);
                sources.add(source);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CFD - init the data source controller");
        }
    }


    public DataSource2 getDefaultSource() {
        DataSource2 source = null;

        try {
            source = ServerAPI.getInstance().getQuoteHandler().getRates().getDefaultDataSource();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CFD - get default data source");
        }

        // Falls back to the first loaded source when the server gives none or the lookup throws.
        if (source == null) {
            source = (DataSource2) sources.first();
        }
        return source;
    }

    public ObjectListView getSourceList() {
        return sources.getView();
    }

    public DataSource2 getSourceFor(DataSourceSettings settings, CfdContract contract, DataSetType type) {
        DataSource2 source = null;
        try {
            if (contract.getInstrument().hasDataSource()) {
                String code = contract.getInstrument().getDataSourceCode();
                for (int i = 0; i < sources.size(); i++) {
                    DataSource2 candidate = (DataSource2) sources.get(i);
                    if (candidate.getCode().equals(code)) {
                        return candidate;
                    }
                }
                // An instrument naming a code that no loaded source has gets null here, without
                // trying the default or other sources.
                return source;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CFD - get contract data source: " + contract);
        }

        // find the default data source
        DataSource2 defaultSource = getDefaultSource();

        // check if the contract is registered with the default data source
        try {
            if (ServerAPI.getInstance().getQuoteHandler().getRates().isContractRegistered(defaultSource, contract)) {
                return defaultSource;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CFD - get contract data source: " + contract);
        }

        // check if the contract is registered with one of the remaining data services
        try {
            CFDQuotesApi quotes = ServerAPI.getInstance().getQuoteHandler().getRates();
            for (int i = 0; i < sources.size(); i++) {
                DataSource2 candidate = (DataSource2) sources.get(i);
                // The default source was already checked above, so it is skipped; the first other
                // source in list order that has the contract registered is chosen.
                if (candidate != defaultSource && quotes.isContractRegistered(candidate, contract)) {
                    source = candidate;
                    break;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CFD - get contract data source: " + contract);
        }
        // When no source has the contract registered, the default source is returned anyway.
        if (source == null) {
            source = defaultSource;
        }
        return source;
    }

    public boolean hasSource(DataSource2 source) {
        // True only when the source is in the list built by loadSources.
        if (getSourceList().indexOf(source) < 0) {
            return false;
        }
        return true;
    }

    //
    // Public API
    // #endregion
    //
}
