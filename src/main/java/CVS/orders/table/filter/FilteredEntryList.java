package CVS.orders.table.filter;

import CVS.LifecycleObject;
import CVS.G.condition.FilterManager;
import CVS.G.filter.manager.FilterApplyListener;
import CVS.collections.ObjectList;
import CVS.marketmaking.schedule.StrategyParams;
import CVS.util.ErrorReporter;

import java.util.function.Predicate;

/**
 * This class represents a filtered entry list.
 */
class FilteredEntryList extends LifecycleObject implements FilterApplyListener, OrderModelListener {

    /**
     * This private field holds a reference on listener.
     */
    private EntryListener listener;

    /**
     * This private field holds a filter manager.
     */
    private FilterManager orderSet;

    /**
     * This private field holds a reference on refresher.
     */
    private FilterApplyListener refresher;

    /**
     * This private field holds an orders data model.
     */
    private OrderDataModel entryIndex;

    /** This private field holds the filtered entries. */
    private ObjectList entries;

    /** This private field holds the filter. */
    private final Predicate filter;

    /**
     * Return a filter listener.
     */
    public FilterApplyListener getRefresher() {
        return refresher;
    } // getRefresher( )

    /**
     * Initializes an instance of filtered entry list.
     */
    public FilteredEntryList(EntryListener listener, FilterManager orderSet, Predicate filter) {

        this.listener = listener;
        this.orderSet = orderSet;
        this.filter = filter;

        // Filter manager resets reach rebuild through this handler, which getRefresher exposes.
        this.refresher = new RebuildHandler(FilteredEntryList.this);

        entries = new ObjectList();

        // The data model gets this object as its listener, so the entries list is created before
        // it.
        entryIndex = new OrderDataModel(this);

        orderSet.getFilters().addListener(this);

        // This first fill must follow the data model's creation, because rebuild returns early
        // while entryIndex is null.
        rebuild();

    } // FilteredEntryList( )

    /**
     * Release this instance.
     */
    @Override
    public void release() {
        // The filter listener is removed before anything is released, so filter changes stop
        // arriving first.
        orderSet.getFilters().removeListener(this);

        entryIndex.release();
        entries.release();

        orderSet = null;
        listener = null;

    } // release( )

    /**
     * Get the number of entries in the list.
     */
    public int getSize() {

        // The field is read once, so the null check and the size call use the same reference. The
        // size is 0 when there is no list.
        ObjectList entries = this.entries;

        return (entries == null) ? 0 : entries.size();

    } // getSize( )

    /**
     * Get the entry at specified index.
     */
    public OrderEntry getEntry(int index) {

        // Returns null when there is no list.
        OrderEntry entry = null;

        ObjectList entries = this.entries;

        if (entries != null) {
            entry = (OrderEntry)entries.get(index);
        }

        return entry;

    } // getEntry( )

    /**
     * Get the index of specified entry in the list.
     */
    public int indexOf(OrderEntry entry) {
        // Stays -1 when there is no list.
        int index = -1;

        ObjectList entries = this.entries;

        if (entries != null) {
            index = entries.indexOf(entry);
        }

        return index;

    } // indexOf( )

    /**
     * Find the entry with the specified order.
     */
    public OrderEntry findEntry(StrategyParams order) {
        return entryIndex.getOrderFor(order);

    } // findEntry( )

    /**
     * This event is fired after order summary model changes when it rebuilt.
     */
    @Override
    public void onModelChanged() {
        rebuild();

    } // onModelChanged( )

    /**
     * This event is fired after order entry added to summary model.
     */
    @Override
    public void onOrderAdded(OrderEntry entry) {
        try {
            // An entry is added only if it passes the constructor predicate and the manager
            // filters. Rejected entries are dropped without notifying the listener.
            if (accepts(entry) == true) {

                entries.add(entry);

                // After each accepted add, the filter manager is fed the data model's full order
                // set.
                orderSet.addFilters(entryIndex.getOrders());

                // Read once, so the null check and the call use the same reference. Once release
                // clears the field, no notification is sent.
                EntryListener listener = this.listener;

                if (listener != null) {
                    listener.onEntryAdded(entry);
                }
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "MM - filters - entry added");
        }
    } // onOrderAdded( )

    /**
     * This event is fired after order entry updated in summary model.
     */
    @Override
    public void onOrderUpdated(OrderEntry entry) {
        try {
            // Updates never change membership. An entry whose acceptance changes stays in or out
            // of the list until the next rebuild.
            if (accepts(entry) == true) {
                EntryListener listener = this.listener;

                if (listener != null) {
                    listener.onEntryUpdated(entry);
                }
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "MM - filters - entry updated");
        }

    } // onOrderUpdated( )

    /**
     * Check is passed order accepted by predicates.
     */
    private boolean accepts(OrderEntry entry) {

        // The predicate runs first, and the manager filters run only if it passes. If they throw,
        // the error is reported and the predicate's true result stands.
        boolean result = filter.test(entry.getOrder());

        try {
            if (result) {
                FilterManager orderSet = this.orderSet;

                if (orderSet != null) {
                    result = orderSet.getFilters().matches(entry);
                }
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "MM - filters - accept orders entry");
        }

        return result;

    } // accepts( )

    /**
     * This event is fired after filters changes.
     */
    @Override
    public void onReset() {
        rebuild();

    } // onReset( )

    /**
     * Rebuild the list of entries.
     */
    final void rebuild() {
        // Returns early while the data model is not yet created.
        OrderDataModel entryIndex = this.entryIndex;

        if (entryIndex == null) {
            return;
        }

        try {
            // The previous root list is released before a new one replaces it.
            ObjectList baseList = orderSet.getRootNode();

            if (baseList != null) {
                baseList.release();
            }

            // Sized by the order count, which is the most entries it can hold.
            baseList = new ObjectList(entryIndex.getOrderCount());

            for (int i = 0; i < entryIndex.getOrderCount(); i++) {

                OrderEntry entry = entryIndex.getOrder(i);

                if (accepts(entry) == false) {
                    continue;
                }

                baseList.add(entry);

            } // for( )

            orderSet.setRootNode(baseList);

            // The filter manager is fed the current orders before filtering runs.
            orderSet.addFilters(entryIndex.getOrders());

            ObjectList filtered = orderSet.filter(baseList);

            // Clearing and refilling happen as one block under the list's monitor.
            synchronized (entries) {
                entries.clear();

                if (filtered != null) {
                    for (int i = 0; i < filtered.size(); i++) {
                        entries.add((OrderEntry)filtered.get(i));
                    }

                    // The filtered list is released once its entries are copied into entries.
                    filtered.release();
                }
            }

            EntryListener listener = this.listener;

            if (listener != null) {
                // The listener hears only about rebuilds that finish. Any exception skips it and
                // is reported.
                listener.onRebuilt();
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "MM - filters - rebuild");
        }

    } // rebuild( )

} // FilteredEntryList
