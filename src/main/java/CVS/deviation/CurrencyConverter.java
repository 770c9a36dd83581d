/*
 * Process-wide, lazily created converter that memoizes conversions of Money amounts into a target
 * currency, sending cache misses to the order-entry CurrencyConverter. The single instance
 * registers a ConverterListener with the application, and an event byte of 2 disposes it and
 * clears its cache. The next getInstance call then builds a fresh instance with an empty cache.
 */
package CVS.deviation;

import CVS.CVSApplication;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.r.order.MessageView;
import CVS.util.ErrorReporter;

import java.util.Arrays;
import java.util.Hashtable;

public class CurrencyConverter {
    // cached marker for conversions that failed
    private static final Money noConversion = new Money();
    private Hashtable cache;
    private ConverterListener listener;

    // singleton
    private static volatile CurrencyConverter instance = null;

    /**
     * Double-checked locking on the volatile field means only one instance is built, even when
     * threads race on first use.
     */
    public static CurrencyConverter getInstance() {
        if (instance == null) {
            synchronized (CurrencyConverter.class) {
                if (instance == null) instance = new CurrencyConverter();
            }
        }
        return instance;
    }

    static void destroyInstance() {
        if (instance != null) {
            synchronized (CurrencyConverter.class) {
                if (instance != null) {
                    instance.dispose();
                }
                instance = null;
            }
        }
    }

    private CurrencyConverter() {
        cache = new Hashtable();
        listener = new ConverterListener(this);
        CVSApplication.getInstance().addListener(listener);
    }

    private void dispose() {
        CVSApplication.getInstance().removeListener(listener);
        listener = null;
        cache.clear();
    }

    /**
     * Money already in the target currency comes back as is. A failed conversion is cached as the
     * noConversion marker, so later calls return null without retrying. An exception returns the
     * input unchanged, still in its source currency.
     */
    public Money convert(MessageView view, Money money, CurrencyCode to) {
        try {
            if (money.getCurrency() == to) return money;
            Money n = getCached(money, to);
            if (n == null) {
                n = CVS.orderentry2.CurrencyConverter.convert(view, money, to);
                if (n == null) n = noConversion;
                putCached(money, to, n);
            }
            return (n != noConversion ? n : null);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "PTR - convert currency: " + money + " to " + to);
            return money;
        }
    }

    private Money getCached(Money money, CurrencyCode to) {
        return (Money) cache.get(Arrays.asList(money, to));
    }

    private void putCached(Money money, CurrencyCode to, Money actual) {
        cache.put(Arrays.asList(money, to), actual);
    }
}
