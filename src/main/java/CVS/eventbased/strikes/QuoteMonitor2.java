/*
 * Watches the top bid/ask quote of one contract and relays its ask, bid, trade and settlement
 * values to a QuoteListener. The constructor looks the quote up through the quote handler and
 * subscribes to it. onUnderlyingUpdated then forwards each changed field, while getPrice and
 * getSessionStatus read the quote on demand. Session status combines the session's open and close
 * times with the exchange's local clock, the presence of a settlement value and the quote's
 * trading flag. release() unsubscribes and clears all references, after which getPrice gives NaN
 * and getSessionStatus gives null.
 */
package CVS.eventbased.strikes;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.Exchange;
import CVS.contract.ExchangesData;
import CVS.contract.Security;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.quotes.SyntheticQuoteListener;
import CVS.schedule.SessionSchedule;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;

public class QuoteMonitor2 extends LifecycleObject implements SyntheticQuoteListener {

    //
    //
    // --- FIELDS ---
    //
    //

    private SessionData session;
    private ContractDetails contract;
    private QuoteListener listener;

    /**
     * Null when the lookup failed; in that case no listener is attached and getPrice returns NaN.
     */
    private QuoteModel quote;
    private QuoteUpdateListener quoteListener;

    //
    //
    // --- INIT ---
    //
    //

    public QuoteMonitor2(SessionData session, ContractDetails contractDetails, QuoteListener listener) {
        super();
        this.session = session;
        this.contract = contractDetails;
        this.listener = listener;
        // register the quote...
        quote = registerQuote(contractDetails);
        // add the listener...
        quoteListener = new QuoteUpdateListener(this);
    }

    //
    //
    // --- RELEASE ---
    //
    //

    @Override
    public void release() {
        if (isReleased2()) {
            // already released
            return;
        }
        quoteListener.release();
        // Must run before quote and contract are nulled, since it needs both.
        unregisterQuote(contract, quote);
        quote = null;
        listener = null;
        contract = null;
        session = null;
        super.release();
    }

    //
    //
    // --- LIFECYCLE ---
    //
    //

    private QuoteModel registerQuote(ContractDetails contractDetails) {
        // The listener is attached only when findQuote returned a model; a lookup exception is
        // reported and yields null.
        QuoteModel quoteData = null;
        try {
            BidAskMode mode = BidAskMode.TOP_BID_ASK;
            ConsoleLogger.println("[..]EB:@" + mode + " registering: " + contractDetails);
            quoteData = ServiceLocator.getInstance().getQuoteHandler().findQuote((Contract) contractDetails, mode);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EB - register quote for: " + contractDetails);
        }
        if (quoteData != null) {
            quoteData.addListener(this);
        }
        return quoteData;
    }

    private void unregisterQuote(ContractDetails contractDetails, QuoteModel quoteData) {
        // we are released; detach the listener...
        if (quoteData != null) {
            quoteData.removeListener(this);
        }
        try {
            // The handler call runs even when quoteData is null, using the same TOP_BID_ASK mode
            // as registration.
            ConsoleLogger.println("[..]EB:@" + BidAskMode.TOP_BID_ASK + " unregistering: " + contractDetails);
            ServiceLocator.getInstance().getQuoteHandler().loadQuote((Contract) contractDetails, BidAskMode.TOP_BID_ASK);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EB - unregister quote for: " + contractDetails);
        }
    }

    //
    //
    // --- public interface ---
    //
    //

    protected QuoteModel getQuote() {
        return quote;
    }

    public double getPrice(final PriceField priceField) {
        // Maps each PriceField to the same quote key that onUnderlyingUpdated checks; returns NaN
        // when there is no quote.
        double result = Double.NaN;
        QuoteModel qd = quote;
        if (qd != null) {
            if (priceField == PriceField.ASK) {
                result = qd.getValueFor("ak");
            } else if (priceField == PriceField.BID) {
                result = qd.getValueFor("bd");
            } else if (priceField == PriceField.TRADE) {
                result = qd.getValueFor("ls");
            } else if (priceField == PriceField.SETTLEMENT) {
                result = qd.getValueFor("st");
            }
        }
        return result;
    }

    public SessionStatus getSessionStatus() {
        // Outside the session window, a NaN settlement gives CLOSING and a present settlement
        // gives CLOSED. Inside the window, a quote that reports not trading gives OPENING;
        // otherwise the result is OPENED, which includes the case of no quote. The bounds
        // themselves count as inside. Example: open 09:30, close 16:00, exchange time 17:00 with
        // settlement 101.5 gives CLOSED. Returns null after release() or when the check throws.
        SessionStatus status = null;
        SessionData ssd = session;
        if (ssd != null) {
            try {
                final long now = getExchangeTime();
                if (now < ssd.getOpenTime().getMillis() || now > ssd.getCloseTime().getMillis()) {
                    if (Double.isNaN(getPrice(PriceField.SETTLEMENT))) {
                        status = SessionStatus.CLOSING;
                    } else {
                        status = SessionStatus.CLOSED;
                    }
                } else {
                    if (quote != null && quote.isTrading() == false) {
                        status = SessionStatus.OPENING;
                    } else {
                        status = SessionStatus.OPENED;
                    }
                }
            } catch (Throwable ex) {
                ErrorReporter.report(ex, getClass(), "EB - determine the session status");
            }
        }
        return status;
    }

    private long getExchangeTime() {
        // Uses the exchange's local time only when both the exchange and its schedule are found;
        // otherwise, or on error, the system clock is kept.
        long now = System.currentTimeMillis();
        final ContractDetails cd = contract;
        if (cd != null) {
            try {
                Security security = cd.getContract2().getInstrument();
                ExchangesData exchangesData = ExchangesData.getInstance();
                Exchange exchange = exchangesData.findExchange(security.getShortCode());
                SessionSchedule sched = exchangesData.getIconFor(security);
                if (sched != null && exchange != null) {
                    now = exchange.getLocalTime();
                }
            } catch (Throwable ex) {
                ErrorReporter.report(ex, getClass(), "EB - get the exchange time");
            }
        }
        return now;
    }

    //
    //
    // --- notifiers ---
    //
    //

    @Override
    public void onUnderlyingUpdated(QuoteModel qd, ObjectListView fields) {
        // fields lists the keys changed in this update. Each of the four known keys that is
        // present is forwarded in the fixed order ask, bid, trade, settlement, and other keys are
        // ignored.
        if (fields.indexOf("ak") >= 0) {
            final double v = qd.getValueFor("ak");
            pushPrice(PriceField.ASK, v);
        }
        if (fields.indexOf("bd") >= 0) {
            final double v = qd.getValueFor("bd");
            pushPrice(PriceField.BID, v);
        }
        if (fields.indexOf("ls") >= 0) {
            final double v = qd.getValueFor("ls");
            pushPrice(PriceField.TRADE, v);
        }
        if (fields.indexOf("st") >= 0) {
            final double v = qd.getValueFor("st");
            pushPrice(PriceField.SETTLEMENT, v);
        }
    }

    /**
     * Field replace, delete and insert events are not forwarded.
     */
    @Override
    public void onFieldReplaced(QuoteModel quoteData, String s, double v, double v1, long l, int i) {
    }

    @Override
    public void onFieldDeleted(QuoteModel quoteData, String s, double v, long l, int i) {
    }

    @Override
    public void onFieldInserted(QuoteModel quoteData, String s, double v, long l, int i) {
    }

    private void pushPrice(final PriceField code, final double v) {
        // Reading the listener into a local keeps the null check and the call on the same
        // reference after release().
        QuoteListener listener2 = listener;
        if (listener2 == null) {
            return;
        }
        listener2.onPriceChanged(code, v);
    }

    /**
     * Package-private entry for pushing a SessionStatus to the listener; nothing in this class
     * calls it.
     */
    final void pushStatus(final SessionStatus status) {
        QuoteListener listener2 = listener;
        if (listener2 == null) {
            return;
        }
        listener2.onStatusChanged(status);
    }

}
