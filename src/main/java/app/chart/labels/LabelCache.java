/*
 * Caches one display string per price key as "label: value". updateLabel formats the price with
 * the listener's formatter when it is ready and scalable, and otherwise with PriceConverter for
 * the primary or overlay contract, then stores it. getLabel returns the last stored string, or
 * null if none.
 */
package app.chart.labels;

import CVS.LifecycleObject;
import CVS.chart.currency.ValueFormatter;
import CVS.contract.Contract;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;

import java.util.Hashtable;
import java.util.Map;

class LabelCache extends LifecycleObject {

    private PriceListener context;
    private Map labels;

    LabelCache(PriceListener context) {
        super();
        this.context = context;
        labels = new Hashtable();
    } // constructor

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        } // if
        super.release();
        labels.clear();
        labels = null;
    } // release

    void updateLabel(PriceKey key, double price, QuoteModel quote) {
        ValueFormatter formatter = context.getQuoteSource();
        boolean useFormatter = formatter != null && formatter.isScalable() && formatter.isReady();
        String value = null;
        // The four primary keys format with the primary contract; every other key uses the overlay
        // contract.
        Contract primary = key == PriceKey.PRIMARY_BID ||
                key == PriceKey.PRIMARY_ASK ||
                key == PriceKey.PRIMARY_HIGH ||
                key == PriceKey.PRIMARY_LOW ? context.primaryQuote() : context.overlayQuote();
        if (Double.isNaN(price)) {
            // NaN prices show as a dash instead of a number.
            value = "-";
        } else if (useFormatter) {
            value = formatter.format(price);
        } else {
            value = PriceConverter.formatPrice(primary, price);
        } // if
        // A new price for the same key replaces the earlier string.
        labels.put(key, key.getLabel() + ": " + value);
    } // updateLabel

    String getLabel(PriceKey key) {
        return (String)labels.get(key);
    } // getLabel

} // class LabelCache
