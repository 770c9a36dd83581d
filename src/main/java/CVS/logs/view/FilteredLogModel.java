/*
 * Keeps the list of log entries that pass both a fixed session predicate and the filters held by a
 * FilterManager, and tells an EntryListener when that list changes. A full rebuild runs every
 * event from the ActivityLogModel through accepts, hands the survivors to the manager as its root
 * node, and copies back what the manager's filter returns. A single new event is tested and
 * appended directly. The filter-manager callbacks onRefresh and onReset, and the RebuildForwarder,
 * all trigger the full rebuild.
 */
package CVS.logs.view;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.G.condition.FilterManager;
import CVS.G.filter.manager.FilterApplyListener;

import java.util.function.Predicate;

class FilteredLogModel extends LifecycleObject implements FilterApplyListener, ActivityListener {
    private EntryListener listener;

    private ActivityLogModel source;

    private FilterManager store;

    private ObjectList entries;

    private Predicate filter;

    private FilterApplyListener rebuildListener;

    /**
     * Listener, store and filter are assigned before rebuild runs at the end, and rebuild returns
     * early while source or store is null, so this order is needed for the initial list to be
     * built.
     */
    public FilteredLogModel(EntryListener listener, FilterManager store, Predicate filter) {
        super();
        this.listener = listener;
        this.store = store;
        this.filter = filter;
        rebuildListener = new RebuildForwarder(this);
        entries = new ObjectList();
        source = new ActivityLogModel(this);
        store.getFilters().addListener(this);
        rebuild();
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        store.getFilters().removeListener(this);
        source.release();
        entries.release();
        store = null;
        listener = null;
        super.release();
    }

    public int entryCount() {
        return entries == null ? 0 : entries.size();
    }

    public LogEntry entryAt(int index) {
        return entries == null ? null : (LogEntry)entries.get(index);
    }

    public int indexOf(LogEntry entry) {
        return entries == null ? -1 : entries.indexOf(entry);
    }

    @Override
    public void onRefresh() {
        rebuild();
    }

    @Override
    public void onEvent(LogEntry entry) {
        ActivityLogModel model = source;
        if (model == null)
            return;
        try {
            // An accepted entry is appended without going through store.filter, and the manager is
            // handed the full event list again through addFilters.
            if (accepts(entry)) {
                entries.add(entry);
                store.addFilters(model.getEvents());
                EntryListener l = listener;
                if (l != null)
                    l.onEntryAdded(entry);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "MM - filters - entry added");
        }
    }

    private boolean accepts(LogEntry entry) {
        // Starts as true, so if the predicate throws the entry is kept; if the manager check
        // throws, the predicate's true result stands.
        boolean accpt = true;
        try {
            accpt = filter.test(entry.getSession());
            if (accpt) {
                FilterManager mgr = store;
                if (mgr != null)
                    accpt = mgr.getFilters().matches(entry);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "MM - filters - accept log entry");
        }
        return accpt;
    }

    @Override
    public void onReset() {
        rebuild();
    }

    /**
     * Example: five events of which three pass accepts give a root list of three; if the manager's
     * filter returns two, entries ends with those two and onRebuilt fires once.
     */
    final void rebuild() {
        ActivityLogModel model = source;
        if (model == null)
            return;
        FilterManager store = this.store;
        if (store == null)
            return;
        try {
            ObjectList list = store.getRootNode();
            // The previous root list is released here because setRootNode below replaces it.
            if (list != null)
                list.release();
            list = new ObjectList(model.getEventCount());
            for (int i = 0; i < model.getEventCount(); i ++) {
                LogEntry entry = model.getEvent(i);
                if (accepts(entry))
                    list.add(entry);
            }
            store.setRootNode(list);
            store.addFilters(model.getEvents());
            // The list returned by filter is copied into entries and then released; the root list
            // stays with the manager until the next rebuild releases it.
            list = store.filter(list);
            // Clearing and refilling happen under the entries lock, so code synchronizing on that
            // list never sees it half refilled.
            synchronized (entries) {
                entries.clear();
                if (list != null) {
                    for (int i = 0; i < list.size(); i ++) {
                        LogEntry entry = (LogEntry)list.get(i);
                        entries.add(entry);
                    }
                    list.release();
                }
            }
            EntryListener l = listener;
            if (l != null)
                l.onRebuilt();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "MM - filters - rebuild");
        }
    }

    /**
     * Returns the forwarder whose onReset rebuilds this model.
     */
    public FilterApplyListener getListener() {
        return rebuildListener;
    }
}
