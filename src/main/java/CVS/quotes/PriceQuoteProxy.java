/*
 * Keeps a PriceQuote on a TypedContract in step with a wrapped PriceQuote, and shares that quote's
 * parent. Construction subscribes to the source and copies its state. Each callback syncs from the
 * source and re-raises the event to this quote's listeners, or goes to a watcher session's proxy.
 * initKeyMappings returns the current source. Level, cell format, validity, book and reload state
 * read through to the source until release.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.TypedContract;

public class PriceQuoteProxy extends PriceQuote {
    private PriceQuote wrapped;

    PriceQuoteProxy (TypedContract h, PriceQuote wrapped) {
        // The proxy is built with the wrapped quote's parent.
        super (h, wrapped.getParent());
        this.wrapped = wrapped;
        Contract g = wrapped.getUnderlying();
        // Gives the TypedContract the source contract's price symbol and tick size.
        h.setPriceValue (g.getPriceSymbol(), g.getTickSize());
        // Registration precedes the copy, so later changes come in as callbacks.
        wrapped.addListener (this);
        copyFrom (wrapped);
    }

    @Override
    protected synchronized void release() {
        // Repeat calls return early, so detaching and super.release run once.
        if (isReleased2()) return;
        if (wrapped != null)
            wrapped.removeListener (this);
        // Once null, the getters fall back to this quote and copy() returns null.
        wrapped = null;
        super.release();
    }

    @Override
    public QuoteModel copy() {
        // Local snapshot so the null test and the copy use the same source.
        PriceQuote source = wrapped;
        if (source == null) return null;
        PriceQuote proxy = (PriceQuote) source.copy();
        PriceQuoteProxy copy = new PriceQuoteProxy ((TypedContract) getUnderlying(), proxy);
        // Overlays this proxy's state on what the constructor copied from the new source.
        copy.copyFrom (this);
        return copy;
    }

    /**
     * Returns the wrapped quote, or null after release; the watcher branches pass it on as the
     * sender.
     */
    public PriceQuote initKeyMappings() {
        return wrapped;
    }

    @Override
    public void onUnderlyingUpdated (QuoteModel q, ObjectListView keys) {
        // While a watcher is attached, updates are routed through its proxy
        SyncSession s = getWatcher();
        if (s != null) {
            // The session's settings must be a PriceQuoteProxy, which accepts the call only if it
            // wraps this same source.
            PriceQuoteProxy m = (PriceQuoteProxy) s.getSettings();
            m.onUnderlyingUpdated (initKeyMappings(), keys);
            return;
        }
        // After release, or for a sender other than the current source, nothing changes.
        if (isReleased2() || q != wrapped) return;
        // Keys go to the first matching kind: numeric cell, timestamp, size, date, entry, then
        // "ss" or "ca". Null keys are skipped.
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
        // Trading, active and format are copied on each update regardless of keys.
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
            PriceQuoteProxy m = (PriceQuoteProxy) s.getSettings();
            m.onFieldDeleted (initKeyMappings(), key, old, time, sequence);
            return;
        }
        if (isReleased2() || q != wrapped) return;
        // Full sync before the event, so listeners read current values.
        copyState (wrapped, false);
        notifyDeleted (key, old, time, sequence);
    }

    @Override
    public void onFieldInserted (QuoteModel q, String key, double value, long time, int sequence) {
        SyncSession s = getWatcher();
        if (s != null) {
            PriceQuoteProxy m = (PriceQuoteProxy) s.getSettings();
            m.onFieldInserted (initKeyMappings(), key, value, time, sequence);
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
            PriceQuoteProxy m = (PriceQuoteProxy) s.getSettings();
            m.onFieldReplaced (initKeyMappings(), key, value, old, time, sequence);
            return;
        }
        if (isReleased2() || q != wrapped) return;
        copyState (wrapped, false);
        notifyReplaced (key, value, old, time, sequence);
    }

    @Override
    public BidAskMode getLevel() {
        // The source's level while attached and this quote's own after release.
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
