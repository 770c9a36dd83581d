/*
 * Mirrors a wrapped OptionSource into one built on a WrappedContract, with a source that can be
 * replaced. The constructor subscribes to the source and copies it, and setWrapped repeats that
 * for a new source. Each callback copies values from the source and re-raises the event. A watcher
 * session, when present, receives the callback instead. Level, validity, book and reload state
 * read through to the source while it is set.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.WrappedContract;

public class OptionSourceProxy extends OptionSource implements SyntheticQuoteListener {
    private OptionSource wrapped;

    OptionSourceProxy (WrappedContract h, OptionSource wrapped) {
        super (h);
        this.wrapped = wrapped;
        Contract g = wrapped.getUnderlying();
        // The WrappedContract takes the source contract's price symbol and tick size.
        h.setPriceValue (g.getPriceSymbol(), g.getTickSize());
        // Subscribing first means changes after this point arrive as callbacks, not gaps.
        wrapped.addListener (this);
        copyFrom (wrapped);
    }

    @Override
    protected synchronized void release() {
        // Later calls return here, so detaching and super.release happen once.
        if (isReleased2()) return;
        start2();
        if (wrapped != null)
            wrapped.removeListener (this);
        // Clearing the source makes the getters use this object's own values and makes copy()
        // return null.
        wrapped = null;
        super.release();
    }

    @Override
    public QuoteModel copy() {
        // One read of the field, so a release in between cannot null it mid-copy.
        OptionSource source = wrapped;
        if (source == null) return null;
        OptionSource proxy = (OptionSource) source.copy();
        // The new proxy copies the copied source in its constructor; copyFrom(this) then overlays
        // this proxy's state.
        OptionSourceProxy copy = new OptionSourceProxy ((WrappedContract) getUnderlying(), proxy);
        copy.copyFrom (this);
        return copy;
    }

    public OptionSource getWrapped() {
        return wrapped;
    }

    @Override
    public void onUnderlyingUpdated (QuoteModel q, ObjectListView keys) {
        // While a watcher is attached, updates are routed through its proxy
        SyncSession s = getWatcher();
        if (s != null) {
            // The session's settings must be an OptionSourceProxy. It acts only if its source is
            // this proxy's source.
            OptionSourceProxy m = (OptionSourceProxy) s.getSettings();
            m.onUnderlyingUpdated (getWrapped(), keys);
            return;
        }
        // Drops events after release or from any source except the current one.
        if (isReleased2() || q != wrapped) return;
        // Null keys are skipped, and each key is copied by the first field kind that matches it.
        // "ss" and "ca" are handled only when no field kind matches.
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
        // Flags and format come across on every update, even if no key matched.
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
            OptionSourceProxy m = (OptionSourceProxy) s.getSettings();
            m.onFieldDeleted (getWrapped(), key, old, time, sequence);
            return;
        }
        if (isReleased2() || q != wrapped) return;
        // Syncs the full state, then forwards the delete with its original arguments.
        copyState (wrapped, false);
        notifyDeleted (key, old, time, sequence);
    }

    @Override
    public void onFieldInserted (QuoteModel q, String key, double value, long time, int sequence) {
        SyncSession s = getWatcher();
        if (s != null) {
            OptionSourceProxy m = (OptionSourceProxy) s.getSettings();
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
            OptionSourceProxy m = (OptionSourceProxy) s.getSettings();
            m.onFieldReplaced (getWrapped(), key, value, old, time, sequence);
            return;
        }
        if (isReleased2() || q != wrapped) return;
        copyState (wrapped, false);
        notifyReplaced (key, value, old, time, sequence);
    }

    @Override
    public BidAskMode getLevel() {
        // The source's level while set, this object's after release or setWrapped(null).
        return (wrapped == null ? super.getLevel() : wrapped.getLevel());
    }

    @Override
    protected boolean isValid() {
        return (wrapped == null ? super.isValid() : wrapped.isValid());
    }

    void setWrapped (OptionSource q) {
        // Re-setting the same source does nothing and announces nothing.
        if (wrapped == q) return;
        if (wrapped != null) wrapped.removeListener (this);
        wrapped = q;
        if (q != null) {
            q.addListener (this);
            copyFrom (q);
        } else reset();
        // Announce the source change to listeners
        StringSet keys = beginUpdate();
        // "ctr" is added at most once; endUpdate must follow beginUpdate.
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
