/*
 * Presents a MathSpreadQuote on a FormulaInstrument, with legs and values taken from a wrapped
 * spread. Construction subscribes to the source and copies it. Callbacks sync from the source and
 * re-raise to this quote's listeners, or go to a watcher session's proxy when one exists. Proxies
 * made by copy() own their copied source and release it with themselves. Leg lookup falls back to
 * a normalized contract on a miss. Level, cell format, validity, book and reload state read
 * through to the source until release.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;

public class MathSpreadQuoteProxy extends MathSpreadQuote {
    private MathSpreadQuote wrapped;
    /**
     * True only for proxies made by copy(), whose source is a private copy. Release then releases
     * that copy too, while a constructor-made proxy leaves its source alive.
     */
    private boolean ownsWrapped;

    MathSpreadQuoteProxy (FormulaInstrument h, MathSpreadQuote wrapped) {
        // The legs are taken from the wrapped spread when the parent is built, before any values
        // are copied.
        super (h, wrapped.getLegs());
        this.wrapped = wrapped;
        Contract g = wrapped.getUnderlying();
        // The FormulaInstrument takes over the source contract's price symbol and tick size.
        h.setPriceValue (g.getPriceSymbol(), g.getTickSize());
        // Subscribing before copyFrom means changes after this point come in as callbacks.
        wrapped.addListener (this);
        copyFrom (wrapped);
    }

    @Override
    protected synchronized void release() {
        // A second release returns here, so an owned source is never released twice.
        if (isReleased2()) return;
        if (wrapped != null) {
            wrapped.removeListener (this);
            // Only an owned source is released; a shared one is just unsubscribed from.
            if (ownsWrapped)
                wrapped.release();
        }
        wrapped = null;
        super.release();
    }

    @Override
    public QuoteModel copy() {
        MathSpreadQuote source = wrapped;
        // After release there is no source to copy, so null is returned.
        if (source == null) return null;
        MathSpreadQuote proxy = (MathSpreadQuote) source.copy();
        MathSpreadQuoteProxy copy = new MathSpreadQuoteProxy ((FormulaInstrument) getUnderlying(), proxy);
        // The copy owns the source it was given, so releasing the copy releases that source.
        copy.ownsWrapped = true;
        // Overlays this proxy's state on top of what the constructor copied from the new source.
        copy.copyFrom (this);
        return copy;
    }

    public MathSpreadQuote getWrapped() {
        return wrapped;
    }

    @Override
    public QuoteModel findLegQuote (Contract key) {
        // The lookup first runs with the key as given. Only on a miss does the factory step run,
        // and a null normalized contract keeps the null result.
        QuoteModel result = super.findLegQuote (key);
        if (result == null) {
            // Retry with the normalized contract when the factory can resolve it
            ContractFactory factory = ContractFactory.getInstance();
            if (factory.canResolve(key)) {
                key = factory.normalize (key);
                if (key != null)
                    result = super.findLegQuote (key);
            }
        }
        return result;
    }

    @Override
    public void onUnderlyingUpdated (QuoteModel q, ObjectListView keys) {
        // While a watcher is attached, updates are routed through its proxy
        SyncSession s = getWatcher();
        if (s != null) {
            // The session's settings must be a MathSpreadQuoteProxy. Its guard accepts the call
            // only if it wraps this proxy's source.
            MathSpreadQuoteProxy m = (MathSpreadQuoteProxy) s.getSettings();
            m.onUnderlyingUpdated (getWrapped(), keys);
            return;
        }
        // Ignores events after release and from any source other than the current one.
        if (isReleased2() || q != wrapped) return;
        // Keys are tried against numeric cells, timestamps, sizes, dates and entries in that
        // order, then the special keys "ss" and "ca". The first match wins and null keys are
        // skipped.
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.get(i);
            if (key == null) continue;
            NumericCell cell = getField (key);
            if (cell != null) {
                cell.copyFrom (q.getField(key));
                continue;
            }
            TimeValue value = getTimestampField (key);
            if (value != null) {
                value.setTimestamp (q.getTimestamp(key));
                continue;
            }
            DoubleValue vol = getSize (key);
            if (vol != null) {
                vol.setValue (q.getNumber (key));
                continue;
            } else {
                ContractLabel date = getDateField (key);
                if (date != null) {
                    date.setContract (q.getDate (key));
                    continue;
                }
                TextValue entry = getEntry (key);
                if (entry != null) {
                    entry.setValue (q.getEntryValue(key));
                } else if (key.equals("ss")) {
                    setTradeInfo (q.getTradeInfo());
                } else if (key.equals("ca")) {
                    setAdjustment (q.getAdjustment());
                }
            }
        }
        // Trading, active and format are refreshed on every update, including one with an empty
        // key list.
        boolean open = q.isTrading();
        setTrading (open);
        open = q.isActive();
        setActive (open);
        char format = q.getFormatChar();
        double scale = q.getFormatScale();
        setFormat (format, scale);
        notifyUpdated (keys);
    }

    @Override
    public void onFieldDeleted (QuoteModel q, String key, double old, long time, int sequence) {
        SyncSession s = getWatcher();
        if (s != null) {
            MathSpreadQuoteProxy m = (MathSpreadQuoteProxy) s.getSettings();
            m.onFieldDeleted (getWrapped(), key, old, time, sequence);
            return;
        }
        if (isReleased2() || q != wrapped) return;
        // The whole state is copied before the event is passed on, so listeners see the source's
        // current values.
        copyState (wrapped, false);
        notifyDeleted (key, old, time, sequence);
    }

    @Override
    public void onFieldInserted (QuoteModel q, String key, double value, long time, int sequence) {
        SyncSession s = getWatcher();
        if (s != null) {
            MathSpreadQuoteProxy m = (MathSpreadQuoteProxy) s.getSettings();
            m.onFieldInserted (getWrapped(), key, value, time, sequence);
            return;
        }
        if (isReleased2() || q != wrapped) return;
        copyState (wrapped, false);
        notifyInserted (key, value, time, sequence);
    }

    @Override
    public void onFieldReplaced (QuoteModel q, String key, double value, double old, long time, int sequence) {
        SyncSession s = getWatcher();
        if (s != null) {
            MathSpreadQuoteProxy m = (MathSpreadQuoteProxy) s.getSettings();
            m.onFieldReplaced (getWrapped(), key, value, old, time, sequence);
            return;
        }
        if (isReleased2() || q != wrapped) return;
        copyState (wrapped, false);
        notifyReplaced (key, value, old, time, sequence);
    }

    @Override
    public BidAskMode getLevel() {
        // Uses the source's level while attached and this quote's own after release.
        return (wrapped == null ? super.getLevel() : wrapped.getLevel());
    }

    @Override
    public RoundMode getCellFormat() {
        return (wrapped == null ? super.getCellFormat() : wrapped.getCellFormat());
    }

    @Override
    protected boolean isValid() {
        return (wrapped == null ? super.isValid() : wrapped.isValid());
    }

    @Override
    public TimeWindow getBook() {
        return (wrapped == null ? super.getBook() : wrapped.getBook());
    }

    @Override
    public boolean isReloaded() {
        return (wrapped == null ? super.isReloaded() : wrapped.isReloaded());
    }
}
