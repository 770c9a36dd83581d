/*
 * Holds one TickSizeInfo per product, keyed by Security, read from the quote store's XML document.
 * getInstance creates the single instance with double-checked locking on the class. Then, in a
 * second check under the instance's own lock, it runs load once before returning the table, so
 * callers always get a table that has had its load attempt. load reads each child of the document
 * root, resolves its id to a product and fills in defaults for missing or unparsable attributes;
 * getTickSize is a plain map lookup.
 */
package CVS.contract;

import CVS.util.ErrorReporter;
import CVS.quotes.ServerAPI;
import CVS.xml.XmlNode;

import java.util.HashMap;
import java.util.Vector;

/**
 * Tick size information per product, loaded once from the quote store.
 */
class TickSizeTable {

    // A map of all loaded records.
    private HashMap tickSizes;

    // Singleton.
    private static volatile TickSizeTable instance = null;
    /**
     * This flag is set only after load returns. load catches its own failures, so a failed or
     * empty read still marks the table loaded, and getInstance does not try again.
     */
    private volatile boolean loaded = false;

    public static TickSizeTable getInstance() {
        if (instance == null) {
            synchronized (TickSizeTable.class) {
                if (instance == null)
                    instance = new TickSizeTable();
            }
        }

        // Loading is serialized on the instance rather than the class lock; because the flag is
        // volatile, threads that see it true skip locking entirely.
        if (!instance.loaded) {
            synchronized (instance) {
                if (!instance.loaded) {
                    instance.load();
                    instance.loaded = true;
                }
            }
        }
        return instance;
    }

    private TickSizeTable() {
        tickSizes = new HashMap();
    }

    /**
     * Load tick size records from the quote store document.
     */
    public void load() {
        XmlNode root = null;
        try {
            // Any failure in reaching the store document leaves root null and the table empty.
            root = ServerAPI.getInstance().getQuoteHandler().getStore().getDocument().getRootElement();
        } catch (Throwable e) {
            root = null;
        }

        if (root != null) {
            try {
                final Vector records = root.getChildren();
                for (int i = 0; i < records.size(); i++) {
                    final XmlNode record = (XmlNode)records.elementAt(i);
                    // Records whose id does not resolve to a product are skipped.
                    final Security security = ExchangesData.getInstance().getProductById(record.getAttribute("id"));
                    if (security != null) {

                        char pfi = ' ';
                        try {
                            // A missing or empty pfi attribute leaves the blank ' ', and opfi
                            // defaults to the resulting pfi.
                            pfi = record.getAttribute("pfi").charAt(0);
                        } catch (Throwable t) {
                        }
                        char opfi = pfi;
                        try {
                            opfi = record.getAttribute("opfi").charAt(0);
                        } catch (Throwable t) {
                        }
                        final String tickSizeValue = record.getAttribute("tickSize");
                        double tickSize = Double.NaN;
                        try {
                            // If parsing throws, the tick size falls back to the unit of pfi; the
                            // option tick size below falls back in the same way to the unit of
                            // opfi.
                            tickSize = PriceCodec.parsePrice(tickSizeValue);
                        } catch (Throwable e) {
                            tickSize = PriceCodec.getUnit(pfi);
                        }

                        final String otickSize = record.getAttribute("otickSize");
                        double otickSize2 = Double.NaN;
                        try {
                            otickSize2 = PriceCodec.parsePrice(otickSize);
                        } catch (Throwable e) {
                            otickSize2 = PriceCodec.getUnit(opfi);
                        }
                        // Both Money values share this currency and differ only in factor; the
                        // option factor defaults to the futures factor, which defaults to 1.
                        CurrencyCode currency = CurrencyCode.USD;
                        final String xcurr = record.getAttribute("currencyType");
                        if (xcurr != null) {
                            currency = CurrencyXml.currencyOf(xcurr);
                        }

                        double cur_factor = 1;
                        try {
                            final String curr = record.getAttribute("currencyFactor");
                            if (curr != null) {
                                cur_factor = Double.parseDouble(curr);
                            }
                        } catch (Throwable th) {
                        }

                        double ocur_factor = cur_factor;
                        try {
                            final String curr = record.getAttribute("oCurrencyFactor");
                            if (curr != null) {
                                ocur_factor = Double.parseDouble(curr);
                            }
                        } catch (Throwable th) {
                        }

                        TickSizeInfo info = new TickSizeInfo(this, security, pfi, opfi, tickSize, otickSize2, new Money(currency, cur_factor), new Money(currency, ocur_factor));
                        // Records are keyed by Security, so a later record for the same product
                        // replaces the earlier one.
                        tickSizes.put(security, info);
                    }
                }
            } catch (Throwable th) {
                // An error stops the loop, and the records stored before it remain.
                ErrorReporter.report(th, getClass(), "load reduced ticks info");
            }
        } // if
    }

    /**
     * Returns the tick size information of a product, or null if none was loaded.
     */
    public TickSizeInfo getTickSize(Security security) {
        // Lookups rely on the equals and hashCode of Security and return null for products without
        // a record.
        return (TickSizeInfo)tickSizes.get(security);
    }
}
