package CVS.orders.table.filter;

/**
 * This interface defines an entry listener.
 */
public interface EntryListener {

    /**
     * This event fired after table rebuilt.
     */
    public void onRebuilt();

    /**
     * This event fired after entry added.
     */
    public void onEntryAdded(OrderEntry entry);

    /**
     * This event fired after entry updated.
     */
    public void onEntryUpdated(OrderEntry entry);

} // EntryListener
