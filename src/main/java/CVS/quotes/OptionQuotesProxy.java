/*
 * Keeps an OptionQuotes on a ComContract in step with a wrapped OptionQuotes that can be swapped
 * at run time. The constructor and setWrapped subscribe to the source and copy its state. Each
 * callback syncs the changed values, including the "best" value for the "best" key, and then
 * raises the same event here. With a watcher session present, callbacks go to the session's proxy
 * instead. Level, cell format, validity, book and reload state read through to the source while
 * one is attached.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;
import CVS.contract.ComContract;
import CVS.contract.Contract;

public class OptionQuotesProxy extends OptionQuotes implements SyntheticQuoteListener {
    private OptionQuotes wrapped;

    OptionQuotesProxy (ComContract h, OptionQuotes wrapped) {
        super (h);
        this.wrapped = wrapped;
        Contract g = wrapped.getUnderlying();
        // Gives the ComContract the source contract's price symbol and tick size.
        h.setPriceValue (g.getPriceSymbol(), g.getTickSize());
        // Registration precedes the initial copy, so no later change is lost between the two.
        wrapped.addListener (this);
        copyFrom (wrapped);
    }

    @Override
    protected synchronized void release() {
        // Repeat calls return early, so the listener is removed once and super.release runs once.
        if (isReleased2()) return;
        start2();
        if (wrapped != null)
            wrapped.removeListener (this);
        // With wrapped cleared, the getters fall back to this quote and copy() returns null.
        wrapped = null;
        super.release();
    }

    @Override
    public QuoteModel copy() {
        // The local keeps the null test and the copy on one instance even if release runs
        // meanwhile.
        OptionQuotes source = wrapped;
        if (source == null) return null;
        OptionQuotes proxy = (OptionQuotes) source.copy();
        // The constructor copies the fresh source, then copyFrom(this) overlays this proxy's own
        // state.
        OptionQuotesProxy copy = new OptionQuotesProxy ((ComContract) getUnderlying(), proxy);
        copy.copyFrom (this);
        return copy;
    }

    public OptionQuotes getWrapped() {
        return wrapped;
    }

    @Override
    public void onUnderlyingUpdated (QuoteModel q, ObjectListView keys) {
        // While a watcher is attached, updates are routed through its proxy
        SyncSession s = getWatcher();
        if (s != null) {
            // The cast needs the session's settings to be an OptionQuotesProxy, whose guard passes
            // only if it wraps the same source.
            OptionQuotesProxy m = (OptionQuotesProxy) s.getSettings();
            m.onUnderlyingUpdated (getWrapped(), keys);
            return;
        }
        // Without a watcher, updates after release or from a stale source are dropped.
        if (isReleased2() || q != wrapped) return;
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.get(i);
            if (key == null) continue;
            NumericCell cell = getField (key);
            if (cell != null) {
                cell.copyFrom (q.getField(key));
                // For "best" the cell copy is followed by setBest, so the quote's best value
                // tracks the source as well as the cell.
                if ("best".equals (key))
                    setBest (q.getBest());
                continue;
            }
            // Reached only when the key has no numeric cell; later kinds are tried only after
            // earlier ones miss.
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
        // These are copied on every update, whatever keys were listed.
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
            OptionQuotesProxy m = (OptionQuotesProxy) s.getSettings();
            m.onFieldDeleted (getWrapped(), key, old, time, sequence);
            return;
        }
        if (isReleased2() || q != wrapped) return;
        // Full state sync before forwarding, so listeners see post-delete values.
        copyState (wrapped, false);
        notifyDeleted (key, old, time, sequence);
    }

    @Override
    public void onFieldInserted (QuoteModel q, String key, double value, long time, int sequence) {
        SyncSession s = getWatcher();
        if (s != null) {
            OptionQuotesProxy m = (OptionQuotesProxy) s.getSettings();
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
            OptionQuotesProxy m = (OptionQuotesProxy) s.getSettings();
            m.onFieldReplaced (getWrapped(), key, value, old, time, sequence);
            return;
        }
        if (isReleased2() || q != wrapped) return;
        copyState (wrapped, false);
        notifyReplaced (key, value, old, time, sequence);
    }

    @Override
    public BidAskMode getLevel() {
        // Source value while attached; this quote's own after release or setWrapped(null).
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

    void setWrapped (OptionQuotes q) {
        // The same instance is a no-op with no event; a different one replaces the old
        // subscription.
        if (wrapped == q) return;
        if (wrapped != null) wrapped.removeListener (this);
        wrapped = q;
        if (q != null) {
            q.addListener (this);
            copyFrom (q);
        } else reset();
        // Announce the source change to listeners
        StringSet keys = beginUpdate();
        // Marks "ctr" as changed without duplicating it; beginUpdate and endUpdate bracket the
        // notification and must pair.
        keys.addIfAbsent ("ctr");
        notifyUpdated (keys.toArray());
        endUpdate (keys);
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
