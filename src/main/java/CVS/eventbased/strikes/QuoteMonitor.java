package CVS.eventbased.strikes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Money;
import CVS.contract.PriceCodec;
import CVS.contract.SecurityQuote;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.quotes.SyntheticQuoteListener;
import CVS.util.ErrorReporter;

/**
 * The QuoteMonitor is an object used to monitor quote prices for a specific instrument. It provides ask, bid,
 * last, and settlement quote prices to its listeners.
 */
public class QuoteMonitor extends LifecycleObject implements SyntheticQuoteListener {

    /**
     * The financial instrument for which the quotes are fetched.
     */
    private Contract instrument;

    /**
     * The list of listeners who subscribe to price change events.
     */
    private ObjectList listeners;

    /**
     * The quotes subscription object.
     */
    private QuoteModel subscription;

    /**
     * The maximum price deviation for the instrument.
     */
    private double deviation;

    /**
     * @param instrument the instrument of interest.
     */
    public QuoteMonitor(final Contract instrument) {
        super();
        this.instrument = instrument;
        this.listeners = new ObjectList();
        // The deviation is computed once, here. Later quote changes never update it.
        this.deviation = computeDeviation(instrument);
        // Subscribing registers this monitor as a listener, so updates can arrive as soon as the
        // constructor returns.
        this.subscription = subscribe(instrument);
    }

    @Override
    public void release() {
        // A second release returns at once, so the quote is unregistered only once.
        if (isReleased2()) return;
        // This has to run before instrument is cleared below, because unregistering needs the same
        // instrument.
        unsubscribe(instrument, subscription);
        listeners.release();
        subscription = null;
        instrument = null;
        super.release();
    }

    /**
     * @param instrument the instrument to fetch the quotes for.
     * @return an object able to provide the quotes data via listeners.
     */
    private QuoteModel subscribe(final Contract instrument) {
        QuoteModel subscription = null;
        try {
            // If registration fails, the error is reported and not rethrown. The subscription
            // stays null, and getPrice then always returns NaN.
            subscription = ServerAPI.getInstance().getQuoteHandler().findQuote(instrument, BidAskMode.TOP_BID_ASK);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "EB - register quote for: " + instrument);
        }

        if (subscription != null) {
            // The listener is attached only when registration returned a model.
            subscription.addListener(this);
        }

        return subscription;
    }

    /**
     * Unsubscribe to receive the instrument quotes changed events.
     *
     * @param instrument   the instrument with which the subscription is associated.
     * @param subscription the subscription object.
     */
    private void unsubscribe(final Contract instrument, final QuoteModel subscription) {
        if (subscription != null) {
            // The listener is detached before unregistering, so this monitor stops taking updates
            // first.
            subscription.removeListener(this);
        }

        try {
            // Unregistering runs even when no subscription was made. Its errors are reported and
            // not rethrown.
            ServerAPI.getInstance().getQuoteHandler().loadQuote(instrument, BidAskMode.TOP_BID_ASK);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "EB - unregister quote for: " + instrument);
        }
    }

    /**
     * @return the instrument for which the quotes are monitored.
     */
    public Contract getInstrument() {
        return instrument;
    }

    /**
     * @return the maximum price deviation allowed for the instrument quotes.
     */
    public double getDeviation() {
        return deviation;
    }

    /**
     * @param instrument the instrument of interest.
     * @return the maximum price deviation allowed for the instrument.
     */
    private double computeDeviation(final Contract instrument) {
        double deviation = 0.0;
        try {
            final SecurityQuote quote = ServerAPI.getInstance().getContractsHandler().getMarginFor(instrument);
            // With no quote the deviation stays 0.
            if (quote == null) return deviation;
            final Contract c = quote.getSecurity();
            final Money money = c.getCurrency();
            // delta is the money value of one tick. Example: tick 0.25 and amount 50 give delta
            // 12.5. A cap of 110 gives 110 / 12.5 = 8.8, which truncates to 8 points. With an
            // instrument tick of 0.25 that is a deviation of 2.0.
            final double delta = c.getTickSize() * money.getAmount();
            final Money maxDeviation = quote.getCap();
            int points = 0;
            // A NaN cap leaves points at 0, so the deviation is 0.
            if (!Double.isNaN(maxDeviation.getAmount())) points = (int) (maxDeviation.getAmount() / delta);
            deviation = points * instrument.getTickSize();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "EB - deviation for " + instrument);
        }
        return deviation;
    }

    /**
     * @param field the type of price to fetch.
     * @return the requested price, or Double.NaN if the value is invalid.
     */
    public double getPrice(final PriceField field) {
        double price = Double.NaN;
        // A local copy is used so that release nulling the field cannot cause a
        // NullPointerException between the check and the read.
        final QuoteModel sub = subscription;
        // With no subscription, or a field not listed below, the result is NaN.
        if (sub != null) {
            if (field == PriceField.ASK) {
                price = sub.getValueFor("ak");
            } else if (field == PriceField.BID) {
                price = sub.getValueFor("bd");
            } else if (field == PriceField.TRADE) {
                price = sub.getValueFor("ls");
            } else if (field == PriceField.SETTLEMENT) {
                price = sub.getValueFor("st");
            }
        }
        return price;
    }

    /**
     * @param field the type of the price to fetch.
     * @return the textual presentation for the requested price.
     */
    public String getPriceText(final PriceField field) {
        double price = getPrice(field);
        // A NaN price is shown as an empty string rather than formatted.
        if (Double.isNaN(price)) return "";
        return PriceCodec.formatValue(instrument.getPriceSymbol(), price);
    }

    //====================================
    // SyntheticQuoteListener interface
    //====================================

    @Override
    public void onUnderlyingUpdated(QuoteModel quoteModel, ObjectListView fields) {
        // Only the fields named in this update are forwarded, in the order ask, bid, trade,
        // settlement. The keys must match the ones read in getPrice.
        if (fields.indexOf("ak") >= 0) {
            double price = quoteModel.getValueFor("ak");
            notifyListeners(PriceField.ASK, price);
        }

        if (fields.indexOf("bd") >= 0) {
            double price = quoteModel.getValueFor("bd");
            notifyListeners(PriceField.BID, price);
        }

        if (fields.indexOf("ls") >= 0) {
            double price = quoteModel.getValueFor("ls");
            notifyListeners(PriceField.TRADE, price);
        }

        if (fields.indexOf("st") >= 0) {
            double price = quoteModel.getValueFor("st");
            notifyListeners(PriceField.SETTLEMENT, price);
        }
    }

    @Override
    public void onFieldDeleted(QuoteModel quoteModel, String s, double v, long l, int i) {
        // nothing to do.
    }

    @Override
    public void onFieldInserted(QuoteModel quoteModel, String s, double v1, long l, int i) {
        // nothing to do.
    }

    @Override
    public void onFieldReplaced(QuoteModel quoteModel, String s, double v1, double v2, long l, int i) {
        // nothing to do.
    }

    //====================================
    // Listener management methods
    //====================================

    /**
     * @param listener the listener to add.
     */
    public void addListener(final PriceListener listener) {
        listeners.add(listener);
    }

    /**
     * @param listener the listener to remove.
     */
    public void removeListener(final PriceListener listener) {
        // Removal is by identity, not equals, so an equal but distinct listener is not removed.
        listeners.removeIdentity(listener);
    }

    /**
     * Notify listeners of an updated price.
     *
     * @param field the type of the updated price.
     * @param price the updated price.
     */
    private void notifyListeners(final PriceField field, final double price) {
        // The size is read again on each pass, and null entries are skipped.
        for (int i = 0; i < listeners.size(); ++i) {
            PriceListener l = (PriceListener) listeners.get(i);
            if (l != null) {
                l.onPrice(field, price);
            }
        }
    }
}
