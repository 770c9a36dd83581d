package CVS.A.currency;

import CVS.LifecycleObject;
import CVS.r.order.AccountSettings;

import java.util.Hashtable;
import java.util.Set;

/**
 * This class represents rates for some account settings.
 */
public class RateSet extends LifecycleObject {

    /**
     * Account settings associated with this rate set
     */
    private AccountSettings key;

    /**
     * Loaded rates
     */
    private Hashtable rates;

    public RateSet(AccountSettings key) {
        super();
        this.key = key;
        this.rates = new Hashtable();
    }

    /**
     * release
     */
    @Override
    public void release() {
        if (isReleased2()) return;
        clear();
        super.release();
    }

    /**
     * Clear this collection
     */
    public void clear() {
        rates.clear();
    }

    /**
     * Return rate by its id
     */
    public synchronized Rate getRate(String id) {
        Rate rate = (Rate) rates.get(id);
        return rate;
    }

    /**
     * Load rates from the rate provider
     *
     * @param r rate provider
     */
    public synchronized void load(Hashtable r) {
        // Every value must be a Double. Any other type throws ClassCastException partway through,
        // and ids loaded before it stay loaded. An existing id is replaced by a new Rate.
        for (String id : (Set<String>) r.keySet()) {
            double rate = ((Double) r.get(id)).doubleValue();

            Rate r2 = new Rate(id, rate);
            rates.put(id, r2);
        }
    }

    public AccountSettings getKey() {
        return key;
    }

    /**
     * Returns the live table, which holds Rate objects, not a copy. Clearing the set empties what
     * callers hold.
     */
    Hashtable getRates() {
        return rates;
    }
}
