/*
 * Mirrors a wrapped FormulaRow into a second row built on a Strategy contract. The constructor
 * registers this row as a listener on the source and copies the source's state. Each callback then
 * copies the changed values across and raises the same event to this row's own listeners. Level,
 * cell format, validity, book and reload state come from the source while one is attached, and
 * from this row otherwise. setWrapped swaps the source at run time, and release detaches it. While
 * a watcher session exists, callbacks are handed to the session's proxy instead.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Strategy;

public class FormulaRowProxy extends FormulaRow implements SyntheticQuoteListener {
    private FormulaRow wrapped;

    FormulaRowProxy (Strategy h, FormulaRow wrapped) {
        super (h);
        this.wrapped = wrapped;
        Contract g = wrapped.getUnderlying();
        // Gives the proxy's contract the price symbol and tick size of the wrapped row's contract.
        h.setPriceValue (g.getPriceSymbol(), g.getTickSize());
        // Registration comes before the initial copy, so a change raised after this point arrives
        // as a callback instead of falling between the copy and the registration.
        wrapped.addListener (this);
        copyFrom (wrapped);
    }

    @Override
    protected synchronized void release() {
        // A second release returns here, so the listener is removed only once and super.release
        // runs once.
        if (isReleased2()) return;
        start2();
        // The listener is removed before the reference is cleared; once wrapped is null the
        // getters below fall back to this row's own values.
        if (wrapped != null)
            wrapped.removeListener (this);
        wrapped = null;
        super.release();
    }

    @Override
    public QuoteModel copy() {
        // The field is read once into a local, so a release that clears it cannot land between the
        // null test and the copy; after release this returns null.
        FormulaRow source = wrapped;
        if (source == null) return null;
        FormulaRow proxy = (FormulaRow) source.copy();
        // The new proxy's constructor copies from the copied source, and copyFrom(this) then
        // overlays this proxy's current state; the cast needs getUnderlying() to return a
        // Strategy.
        FormulaRowProxy copy = new FormulaRowProxy ((Strategy) getUnderlying(), proxy);
        copy.copyFrom (this);
        return copy;
    }

    public FormulaRow getWrapped() {
        return wrapped;
    }

    @Override
    public void onUnderlyingUpdated (QuoteModel q, ObjectListView keys) {
        // While a watcher is attached, updates are routed through its proxy
        SyncSession s = getWatcher();
        if (s != null) {
            // The session proxy receives this row's source as the sender, so its own q != wrapped
            // guard drops the update unless it wraps that same instance.
            FormulaRowProxy m = (FormulaRowProxy) s.getSettings();
            m.onUnderlyingUpdated (getWrapped(), keys);
            return;
        }
        // Without a watcher, a released proxy, or an event from anything but the current source,
        // is ignored.
        if (isReleased2() || q != wrapped) return;
        // Each key is matched in a fixed order: numeric cell, timestamp, size, date, text entry,
        // then the literal keys "ss" and "ca". Only the first match is copied. A key that matches
        // nothing is skipped but still appears in the forwarded list.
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
        // Trading, active and format state are copied on every update, even when keys is empty or
        // no key matched.
        boolean open = q.isTrading();
        setTrading (open);
        open = q.isActive();
        setActive (open);
        char format = q.getFormatChar();
        double scale = q.getFormatScale();
        setFormat (format, scale);
        // Listeners get the same key list that came in, after all values are copied.
        notifyUpdated (keys);
    }

    @Override
    public void onFieldDeleted (QuoteModel q, String key, double old, long time, int sequence) {
        SyncSession s = getWatcher();
        if (s != null) {
            FormulaRowProxy m = (FormulaRowProxy) s.getSettings();
            m.onFieldDeleted (getWrapped(), key, old, time, sequence);
            return;
        }
        if (isReleased2() || q != wrapped) return;
        // The whole state is re-copied, not just the one field, so this row matches the source
        // before the delete is passed on with its original arguments.
        copyState (wrapped, false);
        notifyDeleted (key, old, time, sequence);
    }

    @Override
    public void onFieldInserted (QuoteModel q, String key, double value, long time, int sequence) {
        SyncSession s = getWatcher();
        if (s != null) {
            FormulaRowProxy m = (FormulaRowProxy) s.getSettings();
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
            FormulaRowProxy m = (FormulaRowProxy) s.getSettings();
            m.onFieldReplaced (getWrapped(), key, value, old, time, sequence);
            return;
        }
        if (isReleased2() || q != wrapped) return;
        copyState (wrapped, false);
        notifyReplaced (key, value, old, time, sequence);
    }

    @Override
    public BidAskMode getLevel() {
        // With a source attached the answer comes from it; after release or setWrapped(null) it
        // comes from this row.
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

    void setWrapped (FormulaRow q) {
        // Setting the same instance is a no-op and raises no event; otherwise the old source is
        // detached before the new one is attached.
        if (wrapped == q) return;
        if (wrapped != null) wrapped.removeListener (this);
        wrapped = q;
        if (q != null) {
            q.addListener (this);
            // Passing null resets this row instead of copying, and the change is still announced
            // below.
            copyFrom (q);
        } else reset();
        // Announce the source change to listeners
        StringSet keys = beginUpdate();
        // "ctr" is added only if the batch lacks it; the notification sits between beginUpdate and
        // endUpdate, which pair up.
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
        // Local snapshot, as in copy, so the null test and the call see the same source.
        FormulaRow source = wrapped;
        return (source == null ? super.isReloaded() : source.isReloaded());
    }
}
