package CVS.quotes;

import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;
import CVS.xml.XmlNode;

import java.util.Set;
import java.util.Vector;

/**
 * Provides ROI values per currency through lazily created computers
 * that are refreshed every hour.
 */
public class RoiCalculator {

    /**
     * Maps currency to the ROI product; defaults first, then remote config entries.
     */
    private NullSafeHashtable productMap;
    /**
     * Maps a currency key to its computer, created on first request and kept until dispose.
     */
    private NullSafeHashtable computerMap;
    private boolean disposed = false;
    private ObjectList listeners;
    private RoiUpdateTask refreshTask;

    RoiCalculator()  {
        productMap = new NullSafeHashtable();
        computerMap = new NullSafeHashtable();
        loadProducts();
        refreshTask = new RoiUpdateTask(this);
            // Refreshes every created computer hourly (3,600,000 ms), the first run one hour after
            // construction.
            TimerRegistry.getInstance().getDefaultGroup().attachRepeating(refreshTask,
                    3600000L, 3600000L);
        listeners = new ObjectList();
    }

    /**
     * Dispose and free resources.
     */
    synchronized void dispose() {
        // Repeat calls return at once.
        if (disposed)
            return;
        // clear computers
        if (computerMap != null && computerMap.size() > 0) {
            for (String currency : (Set<String>) computerMap.keySet()) {
                ((RoiComputer) computerMap.get(currency)).dispose();
            }
            computerMap.clear();
        }
        computerMap = null;

        // clear products
        if (productMap != null && productMap.size() > 0)
            productMap.clear();
        productMap = null;

        listeners.release();

        refreshTask.cancelSafely();

        disposed = true;
    }

    /**
     * Loads a config file from server defining currency/ROI product associations
     */
    private void loadProducts() {
        // define default products
        productMap.put("USD", "SR3");
        // Defaults go in before the remote config so config entries can replace or add to them.
        productMap.put("EUR", "I");
        productMap.put("GBP", "L");
        productMap.put("CHF", "FS");
        productMap.put("JPY", "JBA");
        productMap.put("AUD", "IR");
        productMap.put("NZD", "SBB");
        productMap.put("CAD", "MBAX");
        productMap.put("HKD", "HB3");
        productMap.put("MYR", "KB3");

        // override with remote config
        XmlNode roiConfig =
                ServerAPI.getInstance().getCachedSetting("config_roi.xml", true);
        if (roiConfig != null) {
            try {
                Vector children = roiConfig.getChildren();
                XmlNode child;
                String curr, prod;
                for (Object element : children) {
                    child = (XmlNode) element;
                    curr = child.getAttribute("currency");
                    prod = child.getAttribute("product");
                    // Entries missing either attribute are skipped; duplicates keep the last one
                    // read.
                    if (curr != null && prod != null)
                        productMap.put(curr, prod);
                }
            } catch (Throwable err) {
                ErrorReporter.report(err, getClass(), "ROI - load config from server");
            }
        }
    }

    /**
     * Retrieves the ROI for a given date and currency.
     *
     * @param currency Currency symbol
     * @param date     Date to get ROI for
     * @return the ROI value, 0.0 if not available or NaN if a parameter is null.
     */
    public synchronized float getRoi(String currency, DateTime date) {
        if (currency == null || date == null)
            return Float.NaN;
        RoiComputer cmp = computerFor(currency);
        if (cmp == null)
            return 0f;
        return cmp.roiAt(date.getMillis());
    }

    /**
     * Retrieves the ROI for a given time and currency.
     *
     * @param currency Currency symbol
     * @param date     Long value representing system time in millis
     * @return the ROI value, 0.0 if not available or NaN for a null currency.
     */
    public synchronized float getRoi(String currency, long date) {
        if (currency == null)
            return Float.NaN;
        RoiComputer cmp = computerFor(currency);
        if (cmp == null)
            return 0f;
        return cmp.roiAt(date);
    }

    /* Retrieves the lazy-instantiated computer engine corresponding to the input currency */
    private synchronized RoiComputer computerFor(String currency) {
        try {
            // Currencies with no product mapping share the computer kept under the "*" key.
            String product = "GE";
            String key = "*";
            if (productMap.containsKey(currency)) {
                key = currency;
                product = (String) productMap.get(currency);
            }
            RoiComputer cmp = (RoiComputer) computerMap.get(key);
            // Created only once per key; later calls reuse it.
            if (cmp == null) {
                cmp = new RoiComputer(product);
                computerMap.put(key, cmp);
            }
            return cmp;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ROI: getROIComputer");
        }
        return null;
    }

    /**
     * Updates the rates
     */
    final synchronized void performUpdate() {
        try {
            if (computerMap != null && computerMap.size() > 0) {
                RoiComputer cmp;
                for (String currency : (Set<String>) computerMap.keySet()) {
                    cmp = (RoiComputer) computerMap.get(currency);
                    cmp.refresh();
                }
            }
            notifyListeners();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ROI: performeUpdate");
        }
    }

    /**
     * Registers a listener to be invoked when the rates are updated
     */
    public void addListener(RoiListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes the listener from the listeners list
     */
    public void removeListener(RoiListener listener) {
        // Removal is by identity, not equals.
        listeners.removeIdentity(listener);
    }

    private void notifyListeners() {
        // Runs inside performUpdate, so listeners are called in registration order while the
        // calculator's lock is held.
        for (int i = 0; i < listeners.size(); i++)
            ((RoiListener) listeners.get(i)).onUpdate();
    }

    /**
     * The rate of the currency at the date, as getRoi.
     */
    public double getRate(String currency, DateTime date) {
        return getRoi(currency, date);
    }

    public double getRate(String currency, long date) {
        return getRoi(currency, date);
    }
}
