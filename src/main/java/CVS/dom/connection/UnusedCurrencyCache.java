/*
 * Keeps spare Money instances grouped by currency so callers can take one back with fetch, through
 * a single lazily created instance. The state is two parallel lists: keys holds currency codes,
 * and values holds a Queue2 at the same index. store and fetch are synchronized on the instance.
 * Both catch any Throwable and pass it to ErrorReporter instead of throwing.
 */
package CVS.dom.connection;

import CVS.collections.ObjectList;
import CVS.collections.Queue2;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.util.ErrorReporter;

class UnusedCurrencyCache {

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile UnusedCurrencyCache instance = null;

    /**
     * Queue i in values belongs to the currency at index i in keys. Both lists stay null until the
     * first store creates them together.
     */
    private ObjectList keys;
    private ObjectList values;

    public static UnusedCurrencyCache getInstance() {
        if (instance == null) {
            synchronized (UnusedCurrencyCache.class) {
                if (instance == null) {
                    instance = new UnusedCurrencyCache();
                }
            }
        }

        return instance;
    }

    private UnusedCurrencyCache() {
        this.keys = null;
        this.values = null;
    }

    /**
     * A null money is ignored, so null never enters a queue.
     */
    public synchronized void store(Money money) {
        if (money == null) {
            return;
        }

        try {
            if (this.keys == null) {
                this.keys = new ObjectList(1);
                this.values = new ObjectList(1);
            }

            CurrencyCode currencyCode = money.getCurrency();
            int index = this.keys.indexOf(currencyCode);
            if (index < 0) {
                this.keys.add(currencyCode);
                this.values.add(new Queue2());
                // The new queue was just appended, so its index is the last one in the list.
                index = this.keys.size() - 1;
            }

            // At most 50 spare instances are kept per currency
            Queue2 queue = (Queue2) this.values.get(index);
            if (queue.size() < 50) {
                queue.push(money);
            }
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "Unused Currencies Set - store: " + money);
        }
    }

    /**
     * Returns null when nothing has been stored yet or the currency has no queue; otherwise it
     * returns whatever pop yields. On an error the failure is reported and null is returned.
     */
    public synchronized Money fetch(CurrencyCode currencyCode) {
        Money money = null;

        try {
            int index = -1;
            if (this.keys != null) {
                index = this.keys.indexOf(currencyCode);
            }

            if (index >= 0) {
                Queue2 queue = (Queue2) this.values.get(index);
                money = (Money) queue.pop();
            }
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "Unused Currencies Set - fetch: " + currencyCode);
        }

        return money;
    }
}
