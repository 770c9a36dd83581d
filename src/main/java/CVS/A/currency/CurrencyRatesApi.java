/*
 * Keeps one RateSet per AccountSettings in an insertion-ordered map, and treats the earliest entry
 * as the active source of foreign-currency rates. The lazily created singleton listens to
 * OrderEntryAPI events. populate, either direct or queued through populateAsync, loads a set and
 * pushes its rates to the perpetuals API tagged QOR, but only when no earlier set precedes it.
 * When a QOR connection disconnects, its set is dropped. The next set's rates are then applied, or
 * the server rate cache if no sets remain. getRate reads only from the first set.
 */
package CVS.A.currency;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.PositionWrapper;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.contingency.OrderContingency;
import CVS.events.DispatcherListener;
import CVS.events.EventType;
import CVS.q.u.orderbook.OrderRecord;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.quotes.ServiceLocator;
import CVS.r.order.AccountDescriptor;
import CVS.r.order.AccountSettings;
import CVS.order.CareAction;
import CVS.order.ConnectionState;
import CVS.order.FeedSource;
import CVS.order.ReportAction;
import CVS.order.TradingMode;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the rates for the foreign currencies at the moment.
 */
public class CurrencyRatesApi extends LifecycleObject implements DispatcherListener {

    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private static volatile CurrencyRatesApi instance = null;

    // map<AccountSettings, RateSet>
    private static Map rateSets;

    /**
     * True once this object listens on OrderEntryAPI; populate retries the registration and
     * ignores rates until it succeeds.
     */
    private boolean registered = false;
    /**
     * Return instance of thread safe rates loader
     */
    public static CurrencyRatesApi getInstance() {
        // The first check skips locking once the instance exists; the second stops two threads
        // that both saw null from building two instances.
        if (instance == null) {
            synchronized (CurrencyRatesApi.class) {
                if (instance == null) {
                    instance = new CurrencyRatesApi();
                }
            }
        }

        return instance;
    }

    /**
     * Prevent construction
     */
    private CurrencyRatesApi() {
        super();
        // The map is static but replaced on each construction, so a new instance after destroy
        // starts with no rate sets.
        rateSets = new LinkedHashMap();
        OrderEntryAPI orderEntryAPI = OrderEntryAPI.getInstance();
        if (orderEntryAPI != null) {
            orderEntryAPI.addEventListener(this);
            registered = true;
        }
    }

    /**
     * Releases the current instance and clears the reference, so the next getInstance builds a
     * fresh one.
     */
    public synchronized static void destroy() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    /**
     * release
     */
    @Override
    public void release() {
        // The guard makes repeated release calls do nothing after the first.
        if (isReleased2()) return;
        OrderEntryAPI orderEntryAPI = OrderEntryAPI.getInstance();
        if (orderEntryAPI != null) {
            orderEntryAPI.removeEventListener(this);
        }
        // Drops every rate set, releasing each, before the base release runs.
        clearRates();
        super.release();
    }

    /**
     * Each RateSet is released before the map is emptied and the field is set to null.
     */
    public synchronized void clearRates() {
        for (RateSet rateSet : (Collection<RateSet>) rateSets.values()) {
            rateSet.release();
        }
        rateSets.clear();
        rateSets = null;
    }

    /**
     * Populate all rates
     */
    public synchronized void populate(AccountSettings accountSettings, Hashtable rates) {
        if (isReleased2()) return;
        // Registration can fail in the constructor if OrderEntryAPI did not exist yet, so it is
        // tried again here.
        if (!registered) {
            OrderEntryAPI orderEntryAPI = OrderEntryAPI.getInstance();
            if (orderEntryAPI != null) {
                orderEntryAPI.addEventListener(this);
                registered = true;
            }
        }

        if (!registered) {
            return;
        }

        // rates are applied only when no earlier rate set precedes this one
        boolean firstLoad = rateSets.size() == 0
                || !rateSets.keySet().stream()
                .takeWhile(a -> !accountSettings.equals(a))
                .anyMatch(a -> rateSets.get(a) != null);

        // firstLoad is true when this key comes first or every key before it maps to null. With
        // keys A then B, reloading A applies its rates, while loading B does not; a new key goes
        // last, so it applies only if every existing key maps to null.
        RateSet rateSet = (RateSet) rateSets.get(accountSettings);
        if (rateSet == null) {
            rateSet = new RateSet(accountSettings);
            rateSets.put(accountSettings, rateSet);
        } else {
            // Reusing the existing RateSet keeps the same object at the same map position, which
            // decides which set counts as first.
            rateSet.clear();
        }
        // load casts every value in the table to Double.
        rateSet.load(rates);

        if (firstLoad) {
            ServiceLocator.getInstance().getPerpetualsAPI().applyRates(rateSet.getRates(), RatesSource.QOR);
        }
    }

    /**
     * Queues populate on the "FXRates" context, so the caller does not wait for this object's
     * lock; a scheduling failure is reported, not thrown.
     */
    public void populateAsync(AccountSettings accountSettings, Hashtable rates) {
        try {
            ContextRegistry.getOrCreateInstance().getContext("FXRates")
                    .execute(new PopulateTask(this, accountSettings, rates));
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "fire populate");
        }
    }

    /**
     * This and the other connection, order, fill, position, contingency and action callbacks are
     * empty; only status updates affect rates.
     */
    @Override
    public void fireConnectionAdded(AccountSettings accountSettings) {
        //donothing
    }

    @Override
    public void fireConnectionUpdated(AccountSettings oldAccountSettings, AccountSettings newAccountSettings) {
        //donothing
    }

    @Override
    public void fireConnectionRemoved(AccountSettings accountSettings) {
        //donothing
    }

    @Override
    public synchronized void fireConnectionStatusUpdated(AccountDescriptor accountDescriptor) {
        // Only connections in QOR mode own rate sets here, so other modes are ignored.
        if (accountDescriptor.getSettings().getMode() != FeedSource.QOR) return;

        if (accountDescriptor.getKind() == ConnectionState.DISCONNECTED) {
            synchronized (rateSets) {
                int i = 0;
                int positionRemoved = -1;
                boolean nowEmpty = true;
                AccountSettings firstKey = null;
                AccountSettings keyRemoved = null;
                // i is each set's position. For keys A, B, C with A disconnecting, positionRemoved
                // becomes 0 and then firstKey becomes B. If B disconnects instead, positionRemoved
                // is 1 and nothing is reapplied, because A stays first.
                for (Iterator keys = rateSets.values().iterator(); keys.hasNext(); i++) {
                    RateSet rateSet = (RateSet) keys.next();

                    if (accountDescriptor.getSettings().equals(rateSet.getKey())) {
                        keyRemoved = rateSet.getKey();
                        positionRemoved = i;
                    } else {
                        nowEmpty = false;

                        if (positionRemoved == 0 && firstKey == null)
                            firstKey = rateSet.getKey();
                    }
                }
                // Removal waits until after the loop so the map is not modified while being
                // iterated.
                if (keyRemoved != null) rateSets.remove(keyRemoved);

                // nowEmpty also holds when the map was already empty, so server rates are applied
                // even if nothing was removed.
                if (nowEmpty) {
                    Hashtable rates;
                    rates = ServiceLocator.getInstance().getPerpetualsAPI().getRateCache().getRateTable();
                    ServiceLocator.getInstance().getPerpetualsAPI().applyRates(rates, RatesSource.SERVER);
                } else if (positionRemoved == 0) {
                    RateSet rateSet = (RateSet) rateSets.get(firstKey);
                    ServiceLocator.getInstance().getPerpetualsAPI().applyRates(rateSet.getRates(), RatesSource.QOR);
                }
            }
        }
    }

    @Override
    public void fireAccountListChanged(TradingMode mode) {
        //donothing
    }

    @Override
    public void fireControlBrokerAccountListChanged(TradingMode mode) {
        //donothing
    }

    @Override
    public void fireOrderUpdated(AccountDescription accountDescription, CVSOrder order, boolean groupInProgress) {

    }

    @Override
    public void fireOrderAttribUpdated(AccountDescription accountDescription, CVSOrder order, CareAction careAction, boolean groupInProgress) {

    }

    @Override
    public void fireFillUpdated(AccountDescription accountDescription, FilledOrder filledOrder, ReportAction insertAction, boolean groupInProgress) {

    }

    @Override
    public void firePositionsAdded(AccountDescription accountDescription, OrderEntry order, boolean groupInProgress) {

    }

    @Override
    public void firePositionsRemoved(AccountDescription accountDescription, OrderEntry order, boolean groupInProgress) {

    }

    @Override
    public void fireAccountStatusUpdated(AccountDescription accountDescription, boolean groupInProgress) {

    }

    @Override
    public void fireGroupUpdated(OrderRecord record, boolean groupInProgress) {

    }

    @Override
    public void fireMessageReceived(AccountSettings settings, PositionWrapper positionWrapper) {

    }

    @Override
    public void fireContingencyAdded(OrderContingency orderContingency, boolean groupInProgress) {

    }

    @Override
    public void fireContingencyUpdated(OrderContingency orderContingency, boolean groupInProgress) {

    }

    @Override
    public void fireContingencyRemoved(OrderContingency orderContingency, boolean groupInProgress) {

    }

    @Override
    public void fireOrdersHaveBeenPlaced(ObjectListView ol, boolean groupInProgress) {

    }

    @Override
    public void fireOrderHasBeenCancelled(OrderIdentity orderIdentity, boolean groupInProgress) {

    }

    @Override
    public void fireOrderHasBeenReplaced(OrderReplacedInfo replaceInfo, boolean groupInProgress) {

    }

    @Override
    public void fireActionStarted(EventType type, Object data) {

    }

    @Override
    public void fireActionProgress(EventType type, Object data, double v, String s) {

    }

    @Override
    public void fireActionEnded(EventType type, Object data) {

    }

    /**
     * Return rate by its id
     */
    public double getRate(String code) {
        // Only the first set in insertion order is consulted. NaN is returned when there is no
        // set, the code is absent, the stored value is NaN or an error occurs.
        try {
            synchronized (rateSets) {
                Rate rate = null;
                if (rateSets.size() > 0) {
                    RateSet set = (RateSet) rateSets.values().iterator().next();
                    rate = set.getRate(code);
                    if (rate != null) {
                        double rateValue = rate.getValue();
                        if (!Double.isNaN(rateValue)) {
                            return rateValue;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "QORCurrenciesAPI - rate for: " + code);
        }

        return Double.NaN;
    }

    public boolean isEmpty() {
        // Reads the static map shared by every instance.
        return rateSets.size() == 0;
    }
}
