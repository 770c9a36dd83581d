/*
 * Singleton lending NumberFormats per currency. getFormat borrows one from the currency's
 * PooledNumberFormats, creating that pool on first use, and setFormat gives it back. A format must
 * be returned under the same currency it was borrowed with, because the pool matches it by
 * identity. A one-entry hint remembers the last currency and pool so repeated calls skip the table
 * lookup.
 */
package CVS.contract;

import java.text.NumberFormat;
import java.util.Hashtable;

public class NumberFormatCache {

    private static volatile NumberFormatCache instance = null;

    public static NumberFormatCache getInstance() {
        if (instance == null) {
            synchronized (NumberFormatCache.class) {
                if (instance == null) {
                    instance = new NumberFormatCache();
                }
            }
        }
        return instance;
    }

    // - state

    private Hashtable formatCache;
    /**
     * Compared by reference, not by equals, and updated together with lastFormats under the
     * formatCache lock.
     */
    private CurrencyCode lastCurrency;
    private PooledNumberFormats lastFormats;

    // - construction

    private NumberFormatCache() {
        this.formatCache = new Hashtable();
        // Initialize cache hint
        this.lastCurrency = null;
        this.lastFormats = null;
    }

    public NumberFormat getFormat(CurrencyCode paramCurrencyCode) {
        // Default
        if (paramCurrencyCode == null) {
            // A null currency gets a new default-locale currency format outside any pool;
            // setFormat ignores a null currency, so such a format never enters a pool.
            return NumberFormat.getCurrencyInstance();
        }
        // Lookup cache
        PooledNumberFormats fp = null;
        synchronized (this.formatCache) {
            if (paramCurrencyCode == this.lastCurrency) {
                fp = this.lastFormats;
            } else {
                fp = (PooledNumberFormats) this.formatCache.get(paramCurrencyCode);
                if (fp == null) {
                    fp = new PooledNumberFormats(this, paramCurrencyCode);
                    this.formatCache.put(paramCurrencyCode, fp);
                }
                this.lastCurrency = paramCurrencyCode;
                this.lastFormats = fp;
            }
        }
        // Borrowing happens outside the table lock; the pool's own methods are synchronized.
        return fp.acquire();
    }

    public void setFormat(CurrencyCode paramCurrencyCode, NumberFormat paramNumberFormat) {
        // Ignore
        if (paramCurrencyCode == null) {
            return;
        }
        // Lookup cache
        PooledNumberFormats fp = null;
        synchronized (this.formatCache) {
            if (paramCurrencyCode == this.lastCurrency) {
                fp = this.lastFormats;
            } else {
                fp = (PooledNumberFormats) this.formatCache.get(paramCurrencyCode);
                if (fp == null) {
                    fp = new PooledNumberFormats(this, paramCurrencyCode);
                    this.formatCache.put(paramCurrencyCode, fp);
                }
                this.lastCurrency = paramCurrencyCode;
                this.lastFormats = fp;
            }
        }
        // A format that did not come from this currency's pool is ignored there.
        fp.returnFormat(paramNumberFormat);
    }
}
