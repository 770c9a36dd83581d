/*
 * Keeps a HistorySeries on an FxContract in step with one wrapped HistorySeries. The source is
 * fixed at construction and is cleared only by release. The constructor subscribes to the source
 * and copies it. Each update, insert, delete or replace callback syncs values from the source,
 * then repeats the event to this series' listeners. When a watcher session exists, the callback
 * goes to the session's proxy with this proxy's source as sender. Level, validity, book and reload
 * state read through to the source until release.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.FxContract;

public class HistorySeriesProxy extends HistorySeries implements SyntheticQuoteListener {
    private HistorySeries wrapped;

    HistorySeriesProxy (FxContract h, HistorySeries wrapped) {
        super (h);
        this.wrapped = wrapped;
        Contract g = wrapped.getUnderlying();
        // Copies the source contract's price symbol and tick size onto the FxContract this proxy
        // is built on.
        h.setPriceValue (g.getPriceSymbol(), g.getTickSize());
        // Listening starts before the first copy, so later changes come in as callbacks.
        wrapped.addListener (this);
        copyFrom (wrapped);
    }

    @Override
    protected synchronized void release() {
        // Repeat calls stop here, so removeListener and super.release each run once.
        if (isReleased2()) return;
        start2();
        if (wrapped != null)
            wrapped.removeListener (this);
        // From here on, the read-through getters use this series' own values and copy() returns
        // null.
        wrapped = null;
        super.release();
    }

    @Override
    public QuoteModel copy() {
        // Reading the field once keeps the null test and the copy on the same instance.
        HistorySeries source = wrapped;
        if (source == null) return null;
        HistorySeries proxy = (HistorySeries) source.copy();
        // The constructor already copies the new source; copying this proxy afterwards makes its
        // state win where the two differ.
        HistorySeriesProxy copy = new HistorySeriesProxy ((FxContract) getUnderlying(), proxy);
        copy.copyFrom (this);
        return copy;
    }

    public HistorySeries getWrapped() {
        return wrapped;
    }

    @Override
    public void onUnderlyingUpdated (QuoteModel q, ObjectListView keys) {
        // While a watcher is attached, updates are routed through its proxy
        SyncSession s = getWatcher();
        if (s != null) {
            // The cast assumes the session's settings object is a HistorySeriesProxy.
            HistorySeriesProxy m = (HistorySeriesProxy) s.getSettings();
            m.onUnderlyingUpdated (getWrapped(), keys);
            return;
        }
        // Events from a source other than the current one, or after release, change nothing.
        if (isReleased2() || q != wrapped) return;
        // Null keys are skipped, and each other key is handled by the first field kind that knows
        // it. For example, a key with no numeric cell, timestamp, size, date or entry but equal to
        // "ca" sets the adjustment.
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
        // These flags and the format are taken whole on each update, whatever keys were listed.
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
            HistorySeriesProxy m = (HistorySeriesProxy) s.getSettings();
            m.onFieldDeleted (getWrapped(), key, old, time, sequence);
            return;
        }
        if (isReleased2() || q != wrapped) return;
        // A full state copy precedes the event, so listeners reading this series see the
        // post-delete values.
        copyState (wrapped, false);
        notifyDeleted (key, old, time, sequence);
    }

    @Override
    public void onFieldInserted (QuoteModel q, String key, double value, long time, int sequence) {
        SyncSession s = getWatcher();
        if (s != null) {
            HistorySeriesProxy m = (HistorySeriesProxy) s.getSettings();
            m.onFieldInserted (getWrapped(), key, value, time, sequence);
            return;
        }
        if (isReleased2() || q != wrapped) return;
        // Same order as for deletes: sync first, then forward the insert unchanged.
        copyState (wrapped, false);
        notifyInserted (key, value, time, sequence);
    }

    @Override
    public void onFieldReplaced (QuoteModel q, String key, double value, double old, long time, int sequence) {
        SyncSession s = getWatcher();
        if (s != null) {
            HistorySeriesProxy m = (HistorySeriesProxy) s.getSettings();
            m.onFieldReplaced (getWrapped(), key, value, old, time, sequence);
            return;
        }
        if (isReleased2() || q != wrapped) return;
        // Sync first, then forward the replace with both old and new values unchanged.
        copyState (wrapped, false);
        notifyReplaced (key, value, old, time, sequence);
    }

    @Override
    public BidAskMode getLevel() {
        // Falls back to the series' own level only once the source has been released.
        return (wrapped == null ? super.getLevel() : wrapped.getLevel());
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
