/*
 * Keeps the in-memory list of history entries in step with TradingHistoryStore and tells listeners
 * about new runs. On construction it reads the store's index and keeps each key whose descriptor
 * still loads. register saves a run to the store before listing it and notifying listeners, and
 * remove unlists, deletes and releases an entry in that order.
 */
package CVS.H.chart.history;

import CVS.LifecycleObject;
import CVS.algo.RunInfo;
import CVS.H.order.bridge.PositionsSet;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import qst.trading.bridge.ITradingId;

/**
 * Description: history entries manager
 */

public class HistoryManager extends LifecycleObject {

    private ObjectList entries;
    private ObjectList listeners;

    public HistoryManager() {
        this.entries = buildEntries(TradingHistoryStore.getInstance().getIndexInfo());
        this.listeners = new ObjectList(1);
    }

    /**
     * Releases the entry list and the listener list; the entries themselves are not released one
     * by one here.
     */
    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        super.release();
        entries.release();
        listeners.release();
    }

    /**
     * The store save happens before the entry exists, so a new HistoryEntry always has data to
     * load lazily; listeners are notified outside the lock.
     */
    public void register(ITradingId id,
                         HistoryKey histKey,
                         RunInfo descriptor,
                         ChartSeries series,
                         IndicatorList indicators,
                         PositionsSet positions,
                         LabelList labels) {
        TradingHistoryStore store = TradingHistoryStore.getInstance();
        store.save(histKey, descriptor, series, indicators, positions, labels);
        HistoryEntry entry = new HistoryEntry(histKey);
        synchronized (this) {
            entries.add(entry);
        }
        notifyListeners(id, entry);
    }

    /**
     * Keys not in the list are ignored, and the store is then left untouched; a found entry is
     * removed from the list before its stored data is deleted and the entry is released.
     */
    public void remove(HistoryKey key) {
        HistoryEntry entry = find(key);
        if (entry == null) {
            return;
        }
        synchronized (entries) {
            entries.removeIdentity(entry);
        }
        TradingHistoryStore store = TradingHistoryStore.getInstance();
        store.delete(key);
        entry.release();
    }

    /**
     * Linear search using HistoryKey.equals; returns the first match, or null for a null or
     * unknown key.
     */
    public HistoryEntry find(HistoryKey key) {
        if (key == null) {
            return null;
        }
        HistoryEntry founded = null;
        synchronized (entries) {
            for (HistoryEntry entry : (Iterable<HistoryEntry>) entries) {
                if (key.equals(entry.getKey())) {
                    founded = entry;
                    break;
                }
            }
        }
        return founded;
    }

    public ObjectListView getEntriesList() {
        return entries.getView();
    }

    public void addListener(HistoryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(HistoryListener listener) {
        listeners.removeIdentity(listener);
    }

    /**
     * Runs each listener on the calling thread, in list order.
     */
    private void notifyListeners(ITradingId id, HistoryEntry entry) {
        ((Iterable<HistoryListener>) listeners).forEach(listener -> listener.onEntryAdded(id, entry));
    }

    // Keeps only the indexed keys whose descriptor can still be loaded
    private ObjectList buildEntries(ObjectListView index) {
        // Sized to the index, then each key's descriptor is loaded once just to test it; the entry
        // reloads it lazily when first used. A failure stops the scan and keeps only the entries
        // added so far.
        ObjectList entries = new ObjectList(index.size());
        try {
            TradingHistoryStore store = TradingHistoryStore.getInstance();
            for(HistoryKey key : (Iterable<HistoryKey>) index) {
                RunInfo descriptor = store.loadDescriptor(key);
                if (descriptor != null) {
                    entries.add(new HistoryEntry(key));
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "TAG - History Manager - init");
        }
        return entries;
    }

}
