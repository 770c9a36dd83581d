/*
 * Keeps exchange rates per currency-pair key and answers rate queries from them, falling back to a
 * cross rate through USD and then to the legacy CVS.A.currency.CurrencyApi. Rates arrive through
 * updateRates from the QOR or SERVER source; applyRates merges them, marks added or changed pairs
 * stale and notifies the Updatable listeners when any pair changed. It also holds the set of
 * currencies that have a rate from USD, rebuilt on open, on new settings and when the rate source
 * switches. The legacy API is initialized on its first use and reset by doStart.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.CurrencyCode;
import CVS.util.ConsoleLogger;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.A.currency.CurrencyKeys;
import CVS.A.currency.CurrencyManager;
import CVS.A.currency.CurrencyRatesApi;
import CVS.A.currency.Rate;
import CVS.A.currency.RateListener;
import CVS.A.currency.RatesSource;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class CurrencyApi extends EventSourceBase implements RateListener {
    private RatesSource rateSource = null;
    private CVS.A.currency.CurrencyApi legacyRates;
    private CurrencyManager rateCache;
    /**
     * True once the legacy API has been initialized; doStart resets it, so the next legacy lookup
     * initializes it again.
     */
    private boolean legacyPrepared;
    /**
     * Currency codes with a non-NaN rate from USD, kept sorted by the TreeSet; guarded by
     * currencyLock.
     */
    private Set availableCurrencies;
    /**
     * True until doOpen finishes: while true, updateRates applies rates on the calling thread, and
     * afterwards it submits them to the FXRates context.
     */
    private boolean initialized = true;
    private final Object currencyLock = new Object();
    /**
     * Rate entries keyed by CurrencyKeys.createKey(from, to); updateRate locks on this table.
     */
    private Hashtable ratesByPair;
    private ObjectList rateListeners;

    CurrencyApi() {
        super("CurrencyAPI");

        try {
            this.ratesByPair = new Hashtable();
            this.rateListeners = new ObjectList(1);
            this.legacyRates = new CVS.A.currency.CurrencyApi();
            this.rateCache = new CurrencyManager();
            this.rateCache.addListener(this);
            this.availableCurrencies = new TreeSet();
            this.legacyPrepared = false;
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(),
                    "Currencies API - create");
        }

    }

    @Override
    protected void release() {
        if (this.isReleased2()) {
            return;
        }

        try {
            this.rateListeners.release();
            CurrencyRatesApi.destroy();
            this.rateCache.removeListener(this);
            this.rateCache.release();
            this.legacyRates.release();
            this.availableCurrencies.clear();
            this.availableCurrencies = null;
            this.ratesByPair.clear();
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(),
                    "Currencies API - release");
        }

        super.release();
    }

    @Override
    protected void doOpen() {
        try {
            this.rateCache.onLogin();
            // Rebuilds only when at most one currency is known, as with an empty set on the first
            // open.
            if (this.getAvailableCurrencies().size() <= 1) {
                this.rebuildAvailableCurrencies();
            }

            this.initialized = false;
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(),
                    "Currencies API - init");
        }

    }

    public void refreshCurrencies() {
        this.rebuildAvailableCurrencies();
    }

    private synchronized void rebuildAvailableCurrencies() {
        synchronized (this.currencyLock) {
            this.availableCurrencies.clear();
            // Each code costs one getRate from USD, which can reach the legacy API when no direct
            // or cross rate exists.
            Arrays.stream(CurrencyCode.values()).forEach(currency -> {
                this.addCurrencyIfValid(currency);
            });
        }

    }

    private void addCurrencyIfValid(CurrencyCode currency) {
        if (!Double.isNaN(this.getRate(CurrencyCode.USD, currency))) {
            this.availableCurrencies.add(currency);
        } else {
            ConsoleLogger.println(
                    "Currency Type " + currency.getDisplayName() + " doesn't have a valid rate");
        }

    }

    public Set getAvailableCurrencies() {
        synchronized (this.currencyLock) {
            return this.availableCurrencies;
        }
    }

    public CurrencyManager getRateCache() {
        return this.rateCache;
    }

    @Override
    protected void doStart() {
        try {
            if (this.legacyPrepared) {
                this.legacyRates.reset();
                this.legacyPrepared = false;
            }

            this.rateCache.onLogout();
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(),
                    "Currencies API - clear");
        }

    }

    @Override
    protected void doStop() {
        try {
            if (this.legacyPrepared) {
                this.legacyRates.onReady();
            }

            this.rateCache.pauseRefresh();
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(),
                    "Currencies API - skip");
        }

    }

    @Override
    protected void applySettings(TimedFlag settings) {
        try {
            if (this.legacyPrepared) {
                this.legacyRates.reload();
            }

            this.rateCache.onReconnect();
            this.rebuildAvailableCurrencies();
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(),
                    "Currencies API - reload");
        }

    }

    @Override
    protected void applyProperties(Completable properties) {
    }

    private void ensureLegacyPrepared() {
        try {
            if (!this.legacyPrepared) {
                synchronized (this) {
                    // Checked again inside the lock so that two threads cannot both initialize the
                    // legacy API.
                    if (!this.legacyPrepared) {
                        this.legacyRates.init();
                        this.legacyPrepared = true;
                    }
                }
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(),
                    "Currencies API - prepare V1 API");
        }

    }

    public double getRate(CurrencyCode from, CurrencyCode to) {
        double rate = Double.NaN;

        try {
            // The direct or USD cross rate comes first, and the legacy API is asked only when that
            // gives NaN; an error leaves NaN.
            rate = this.getDirectRate(from, to);
            if (Double.isNaN(rate)) {
                rate = this.getLegacyRate(from, to);
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(),
                    "Currencies API - get rate for currency types");
        }

        return rate;
    }

    private double getLegacyRate(CurrencyCode from, CurrencyCode to) {
        double rate = Double.NaN;

        try {
            this.ensureLegacyPrepared();
            rate = this.legacyRates.getRate(from, to,
                    CVS.A.currency.CurrencyApi.getMarket());
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(),
                    "Currencies API - get rate for currency types from V1");
        }

        return rate;
    }

    private double getDirectRate(CurrencyCode from, CurrencyCode to) {
        double rate = Double.NaN;
        Rate entry = this.getRateEntry(from, to);
        if (entry != null) {
            rate = entry.getValue();
        }

        if (Double.isNaN(rate)) {
            // Cross rate through USD.
            if (from != CurrencyCode.USD && to != CurrencyCode.USD) {
                double fromUsd = this.getRate(from, CurrencyCode.USD);
                double toUsd = this.getRate(to, CurrencyCode.USD);
                if (!Double.isNaN(fromUsd) && !Double.isNaN(toUsd)
                        && Double.compare(toUsd, 0.0D) != 0) {
                    rate = fromUsd / toUsd;
                }
            }
        }

        return rate;
    }

    public void addRateListener(Updatable listener) {
        this.rateListeners.add(listener);
    }

    public void removeRateListener(Updatable listener) {
        this.rateListeners.removeIdentity(listener);
    }

    public void notifyRatesChanged() {
        for (int i = 0; i < this.rateListeners.size(); ++i) {
            ((Updatable) this.rateListeners.get(i)).update();
        }

    }

    public void updateRates(Hashtable rates, RatesSource source) {
        if (this.initialized) {
            this.applyRates(rates, source);
        } else {
            ContextRegistry.getOrCreateInstance()
                    .getContext("FXRates").submit(new FamilyMapping(this, rates, source));
        }

    }

    public synchronized void applyRates(Hashtable rates, RatesSource source) {
        try {
            int changed = 0;
            int knownRate = 0;
            boolean ratesApiEmpty = true;
            Iterator keys;
            String key;
            // QOR rates are merged in full.
            if (source == RatesSource.QOR) {
                keys = rates.keySet().iterator();

                while (keys.hasNext()) {
                    key = (String) keys.next();
                    if (this.updateRate(rates, key) && changed == 0) {
                        changed = 1;
                    }
                }
            } else if (source == RatesSource.SERVER) {
                // SERVER rates are merged in full only while the rates API is empty; otherwise
                // only keys for which it has no rate are taken.
                ratesApiEmpty = CurrencyRatesApi.getInstance().isEmpty();
                if (ratesApiEmpty) {
                    for (keys = rates.keySet()
                            .iterator(); keys.hasNext(); ) {
                        key = (String) keys.next();
                        if (this.updateRate(rates, key) && changed == 0) {
                            changed = 1;
                        }
                    }
                } else {
                    // Only take server rates that the rates API does not know.
                    keys = rates.keySet()
                            .iterator();

                    while (keys.hasNext()) {
                        key = (String) keys.next();
                        knownRate = !Double.isNaN(CurrencyRatesApi.getInstance()
                                .getRate(key)) ? 1 : 0;
                        if (knownRate == 0 && this.updateRate(rates, key)
                                && changed == 0) {
                            changed = 1;
                        }
                    }
                }
            }

            // The source switches, and the currency set is rebuilt, on any change except QOR to
            // SERVER while the rates API holds rates; ratesApiEmpty stays true on the QOR path, so
            // that exception never blocks a switch to QOR.
            if (this.rateSource != source && (this.rateSource != RatesSource.QOR
                    || source != RatesSource.SERVER || ratesApiEmpty)) {
                this.rateSource = source;
                this.refreshCurrencies();
            }

            // Listeners are told once per call, and only if at least one pair changed.
            if (changed != 0) {
                this.notifyRatesChanged();
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(),
                    "Currencies API - update active rates");
        }

    }

    /**
     * Returns true when a pair is added or its value changes, and both mark the entry stale; a
     * missing or NaN incoming value changes nothing, and an unchanged value, such as 1.10 received
     * again, clears the stale flag, so stale means changed by the latest update.
     */
    private boolean updateRate(Hashtable rates, String key) {
        synchronized (this.ratesByPair) {
            Rate current = (Rate) this.ratesByPair.get(key);
            Rate incoming = (Rate) rates.get(key);
            double value;
            Rate created;
            if (incoming != null) {
                value = incoming.getValue();
                if (!Double.isNaN(value)) {
                    if (current == null) {
                        created = new Rate(key, incoming.getValue());
                        created.setStale(true);
                        this.ratesByPair.put(key, created);
                        return true;
                    }

                    if (Double.compare(current.getValue(), incoming.getValue())
                            != 0) {
                        current.setValue(value);
                        current.setStale(true);
                        return true;
                    }
                }
            }

            if (current != null && current.isStale()) {
                current.setStale(false);
            }

            return false;
        }
    }

    public synchronized Rate getRateEntry(CurrencyCode from,
            CurrencyCode to) {
        String key = CurrencyKeys.createKey(from, to);
        return (Rate) this.ratesByPair.get(key);
    }
}
